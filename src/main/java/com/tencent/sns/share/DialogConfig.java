/*
 * Settings holder that WebDialog reads to inflate its layout, size one container view, find its
 * WebView and wire each button by its list position.
 */
package com.tencent.sns.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DialogConfig {
    //启动上下文
    public Context context;
    //dialog的布局id
    public int layoutId;
    //容器view的id，此view的height，width将会设置
    public int widthViewId;
    //webview的id
    public int webViewId;
    //button的id集合，按顺序排列，每一个对应js回调函数中result的值
    public List buttonIds = new ArrayList();

}
