/*
 * Describes one file being transferred: its name, type, MD5 and size, the keys and tokens used to
 * move it, and the state of a block-based upload. The constructor sets only the file and its four
 * descriptive values. Keys, ids, token, auth code, queue and session id stay null and blockSize
 * stays 0 until their setters run.
 */
package com.symetor.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.util.Queue;

/**
 * 文件传输实体
 */
public class FileInformation {

	private String fileName; // 文件名称
	private String fileType; // 文件类型
	private String fileMD5; // 文件MD5
	/**
	 * A boxed Long, so the size can be null, unlike blockSize which defaults to 0.
	 */
	private Long fileSize;

	private String fileOriTraceId;// 文件所属交易的系统追踪号

	private File file;
	// 随机对称密钥
	private String randomKey;

	private String cntrKey;
	
	// 同步密钥
	private String syncKey;

	/**
	 * Stays 0 until setBlockSize is called; no range is checked.
	 */
	private int blockSize;

	private String fileEnc;
	// 认证码
	private String authCode;

	private String token;//文件令牌
	private String fileId;//文件id
	
	/**
	 * Stays null until setUploadQueue is called; the getter returns this same queue, so polling it
	 * from outside changes this object's state.
	 */
	private Queue<Integer> uploadQueue;
	
	//当前会话唯一标识
	private String currentSessionId;
	
	
	public String getCurrentSessionId() {
		return currentSessionId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setCurrentSessionId(String currentSessionId) {
		this.currentSessionId = currentSessionId;
	}

	public String getRandomKey() {
		return randomKey;
	}

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public String getCntrKey() {
		return cntrKey;
	}

	public void setCntrKey(String cntrKey) {
		this.cntrKey = cntrKey;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public String getFileEnc() {
		return fileEnc;
	}

	public void setFileEnc(String fileEnc) {
		this.fileEnc = fileEnc;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * @param file
	 * @param fileName
	 *            文件名称
	 * @param fileType
	 *            文件类型
	 * @param fileMD5
	 *            文件MD5
	 * @param fileSize
	 *            文件大小
	 */
	public FileInformation(File file, String fileName, String fileType, String fileMD5, Long fileSize) {
		// Values are stored as given, with no null or consistency check, so fileSize need not
		// match the actual length of file.
		this.file = file;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileMD5 = fileMD5;
		this.fileSize = fileSize;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@JSONField(name = "File_Name")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@JSONField(name = "File_Type")
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@JSONField(name = "File_MD5")
	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	@JSONField(name = "File_Size")
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Queue<Integer> getUploadQueue() {
		return uploadQueue;
	}

	public void setUploadQueue(Queue<Integer> uploadQueue) {
		this.uploadQueue = uploadQueue;
	}

	public String getFileOriTraceId() {
		return fileOriTraceId;
	}

	public void setFileOriTraceId(String fileOriTraceId) {
		this.fileOriTraceId = fileOriTraceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
