/*
 * Gets the account id by loading a login session from a file that sits beside the app resources.
 * getUin builds the path and reports the uin, and readAccountFile reads the whole file and decodes
 * it with LoginSession.readFrom.
 */
package com.tencent.account;

import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.tencent.app.AppInfo;
import com.tencent.account.login.LoginSession;

import java.io.File;
import java.io.FileInputStream;

public class AccountFileReader {

	public static long getUin() {
		// replace swaps every "res" in the joined path, so "data/res" becomes "data/account_test".
		String testFile = (AppInfo.basePath + AppInfo.resourcePath).replace("res", "account_test" );
		Log.i("file:::", testFile);
		LoginSession account = readAccountFile(testFile);
		// -999 is what callers get when the file is missing or fails to decode.
		long uin = -999;
		if( account != null)
			uin = account.uin;
		Log.i("qq:::", String.valueOf(uin));
		return uin;
	}
	
	
	
	private static LoginSession readAccountFile(String fileName )
	{
		LoginSession account = null;
		try{
			File f = new File( fileName );
		    FileInputStream fis = new FileInputStream(f);
		    
		    System.out.println(f.length()) ;
		    byte[] readBuffer = new byte[(int) f.length()];
		    byte[] buffer = new byte[(int) f.length()];
		    int bytesRead = 0;
		    int start = 0 ;
		    // Each chunk is copied at offset start; an empty file leaves buffer empty and the loop
		    // ends at once.
		    while ((bytesRead = fis.read(readBuffer)) > 0)
		    {
		        System.arraycopy(readBuffer, 0, buffer, start , bytesRead) ;
		        start += bytesRead ;
		        
		    }
		    fis.close();
		    
		    JceInputStream is  = new JceInputStream(buffer) ;
		    
		    account = new LoginSession() ;
		    account.readFrom(is) ;
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
			account = null;
		}
		return account ;
	}
}
