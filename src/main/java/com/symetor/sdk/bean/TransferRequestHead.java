/*
 * Extends the common request header with the details of a file transfer: file name, type, MD5 and
 * size, request type, operation, encryption flag, slice id and slice MD5, plus block position,
 * session id, file id and block size. Every value is held as a String except the two block
 * counters, which are ints.
 */
package com.symetor.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TransferRequestHead extends SDKRequestHead {
    /**
     * Most String fields here start as a fixed text rather than null, for example File_Name holds
     * "File_Name" until set, so an unset field is still written out as that text; Block_Size alone
     * starts null.
     */
    private String File_Name = "File_Name";//文件名称
    private String File_Type = "File_Type";//文件类型
    private String File_MD5 = "File_MD5";  //文件MD5
    /**
     * A String here, while FileInformation keeps the size as a Long, so a size of 1024L must be
     * turned into "1024" before setFile_Size.
     */
    private String File_Size = "File_Size"; //文件大小
    /**
     * The default text "Request_Type" differs from the File_Request_Type key used by its getter.
     */
    private String File_Request_Type = "Request_Type"; //文件请求类型
    private String File_Option = "File_Option";//文件操作类型
    private String File_Enc = "File_Enc";//文件已加密标识
    private String Slice_ID = "Slice_ID";//分片号
    private String Slice_Enc_MD5 ="Slice_Enc_MD5";//分片密文MD5
    
    /**
     * BLOCK_INDEX starts at 1 and BLOCK_NUMS at 0, so a fresh header reports block 1 of 0 until
     * both are set; neither value is range-checked.
     */
    private int BLOCK_INDEX = 1;
    private int BLOCK_NUMS = 0;
    private String Session_ID = "Session_Id"; //会话ID
    private String File_ID = "File_Id"; //文件ID
    private String Block_Size;//分片大小
    
    public int getBLOCK_NUMS() {
		return BLOCK_NUMS;
	}
	public void setBLOCK_NUMS(int bLOCK_NUMS) {
		BLOCK_NUMS = bLOCK_NUMS;
	}
	
	public int getBLOCK_INDEX() {
		return BLOCK_INDEX;
	}

	public void setBLOCK_INDEX(int bLOCK_INDEX) {
		BLOCK_INDEX = bLOCK_INDEX;
	}

	public String getSession_ID() {
		return Session_ID;
	}
	
	public void setSession_ID(String session_ID) {
		Session_ID = session_ID;
	}
	
	public String getFile_ID() {
		return File_ID;
	}
	
	public void setFile_ID(String file_ID) {
		File_ID = file_ID;
	}
	
    @JSONField(name = "File_Name")
    public String getFile_Name() {
        return File_Name;
    }

    public void setFile_Name(String value) {
        this.File_Name = value;
    }
	@JSONField(name = "File_Type")
    public String getFile_Type() {
        return File_Type;
    }

    public void setFile_Type(String value) {
        this.File_Type = value;
    }
	
	@JSONField(name = "File_MD5")
    public String getFile_MD5() {
        return File_MD5;
    }

    public void setFile_MD5(String value) {
        this.File_MD5 = value;
    }

	@JSONField(name = "File_Size")
    public String getFile_Size() {
        return File_Size;
    }

    public void setFile_Size(String value) {
        this.File_Size = value;
    }
    
	@JSONField(name = "File_Request_Type")
    public String getFile_Request_Type() {
        return File_Request_Type;
    }

    public void setFile_Request_Type(String value) {
       this.File_Request_Type = value;
    }
	
	@JSONField(name = "File_Option")
    public String getFile_Option() {
        return File_Option;
    }

    public void setFile_Option(String value) {
       this.File_Option = value;
    }
    
	@JSONField(name = "File_Enc")
    public String getFile_Enc() {
        return File_Enc;
    }

    public void setFile_Enc(String value) {
       this.File_Enc = value;
    }

	@JSONField(name = "Slice_ID")
    public String getSlice_ID() {
        return Slice_ID;
    }

    public void setSlice_ID(String value) {
       this.Slice_ID = value;
    }
    
	@JSONField(name = "Slice_Enc_MD5")
    public String getSlice_Enc_MD5() {
        return Slice_Enc_MD5;
    }

    public void setSlice_Enc_MD5(String value) {
       this.Slice_Enc_MD5 = value;
    }
    
	@JSONField(name = "Block_Size")
    public String getBlock_Size() {
        return Block_Size;
    }

    public void setBlock_Size(String value) {
       this.Block_Size = value;
    }
	
}
