/*
 * Declares two native methods over string ids, implemented in native code.
 */
package com.example.until;

public class RecogrationUntil {
	  
	  public native void MakeUpVoice(String src_id, String rec_id);
	  public native double CompareVoice(String id_first, String id_second);
}
