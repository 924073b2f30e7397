package com.tencent.jni;

import com.tencent.gles.GLThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points that package scene and webview requests as UserMessage objects and hand them
 * to GLThread.
 */
public class SNSBusiness {
    public static String getHouseSid() {
        return GLThread.getHouseSid();
    }
    
    /**
     * Passes the title to GLThread directly and also queues it as a MSG_TYPE_SET_WEBVIEW_TITLE
     * message with "sceneId" and "title" keys.
     */
    public static void setWebviewTitle(String sceneId, String title) 
    {
    	GLThread.setWebviewTitle(sceneId, title);
    	Map data = new HashMap();
    	UserMessage msg = new UserMessage();
    	msg.msgType = UserMessage.MSG_TYPE_SET_WEBVIEW_TITLE;
    	data.put("sceneId", sceneId);
    	data.put("title", title);
    	msg.mgsData = data;
    	GLThread.setUserMessage(msg);
    }
    
    /**
     * Writes "sceneId" into the caller's own map and sends that same map, so the caller sees the
     * added key. A null args throws.
     */
    public static void showSceneWithParam(String scene, Map args) {
        UserMessage msg = new UserMessage();
        msg.msgType = UserMessage.MSG_TYPE_SHOWSCENE;
        args.put("sceneId", scene);
        msg.mgsData = args;
        GLThread.setUserMessage(msg);
    }
}
