/*
 * Downloads one numbered block of a file as a Callable task. fetchBlockBytes writes the block
 * index into the request head, encrypts a JSON request naming the file ID and block index, and
 * sends it through TransportRouter. It then AES-decrypts the returned bytes with the random key.
 * downloadBlock writes the plaintext to saveDir/fileId/blockIndex and reports the outcome as a
 * map: Block_Index, File_Path on success, and File_Download_Status of "00" or "SDK0100058". call
 * delegates to downloadBlock so the task can be submitted to an executor.
 */
package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.AESUtil;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.utils.FileUtils;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.TransferRequestHead;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实现文件分片下载线程类
 */
public class BlockDownloadTask implements Callable{

	private TransferRequestHead head;	//请求头
	private String url;			//服务器Url
	private int blockIndex;
	private String key;//随机密钥
	private String cntrKey;
	private String syncKey;//请求报文加密密钥
	private String fileId;//文件ID
	private String saveDir;//存储文件路径的前缀
	private static Log log = LogFactory.getLog(BlockDownloadTask.class);
	
	/**
	 * saveFile is kept as the directory prefix under which the block file is placed, not as the
	 * final file path.
	 */
	public BlockDownloadTask(String saveFile,String url,int blockIndex,String key,
			String cntrKey,String syncKey,String fileId,TransferRequestHead head){
		this.url = url;
		this.blockIndex = blockIndex;//分片ID
		this.key = key;
		this.cntrKey = cntrKey;
		this.syncKey = syncKey;
		this.fileId = fileId;
		this.head = head;
		this.saveDir = saveFile;
	}
	
	/**
	 * 下载方法
	 * 下载分片并保存到 存储路径/文件ID/分片ID，返回分片ID、分片文件路径及下载状态
	 */
	public Map<String,String> downloadBlock() {
		byte[] bytesDownload = null;
		Map<String,String> retMap = new HashMap<String,String>();

		// The debug check guards an info-level message, so the start line appears only when debug
		// logging is enabled.
		if(log.isDebugEnabled()){
			log.info(" 开始下载分片 ID = " + this.blockIndex);
		}
		
		/**
		 * 下载并解密分片字节流。
		 */
		bytesDownload = fetchBlockBytes();
		
		// An empty array is how fetchBlockBytes signals every failure (request encryption, server
		// error, decryption), so both null and zero length map to the failure status with no
		// File_Path entry.
		if(null == bytesDownload || bytesDownload.length == 0){
			retMap.put("Block_Index", String.valueOf(this.blockIndex));
			retMap.put("File_Download_Status","SDK0100058");
			return retMap;
		}else{
			// For example saveDir "/tmp", fileId "F1" and block 3 give /tmp/F1/3 on Unix.
			String blockPath = saveDir+File.separator+this.fileId+File.separator+this.blockIndex;
			try {
				if(FileUtils.saveBlockFile(blockPath, bytesDownload)){
					retMap.put("Block_Index", this.blockIndex+"");
					retMap.put("File_Path", blockPath);
					retMap.put("File_Download_Status","00");
					return retMap;
				}
			} catch (SDKException e) {
				e.printStackTrace();
			}
			// Reached when saving returns false or throws; the status then matches the empty-bytes
			// case.
			retMap.put("Block_Index", this.blockIndex+"");
			retMap.put("File_Download_Status","SDK0100058");
			return retMap;
		}
	}

	/**
	 * 下载文件主要功能 获取分片的byte[]；
	 * @return 返回分片字节
	 */
	private byte[] fetchBlockBytes() {
		// The index is written into the request head before sending so the transport carries it
		// along with the encrypted body.
		this.head.setBLOCK_INDEX(this.blockIndex);

		StringBuilder data = new StringBuilder("{");
		JsonUtils.appendField(data,"File_Id",this.fileId,true);
		JsonUtils.appendField(data,"Block_Index",Integer.toString(this.blockIndex),false);
		String dataStr = data.toString();

		StringBuilder strData = new StringBuilder("{");
		JsonUtils.appendStruct(strData,"Head","{}",true);
		JsonUtils.appendStruct(strData,"Data",dataStr,false);

		String reqJson = strData.toString();

		byte[] cipherData = new byte[0];
		try {
			// On encryption failure an empty array is returned, which downloadBlock treats as a
			// failed block.
			cipherData = MessageCipher.encryptJson(reqJson, this.key, this.cntrKey, this.syncKey);
		} catch (SDKException e1) {
			if (log.isErrorEnabled()) {
				log.error("分片下载请求加密失败", e1);
			}
			return new byte[0];
		}

		byte[] bytesDownload = new byte[0];
		Map<String,Object> respMap;
		try {
			respMap = TransportRouter.sendRequest(this.url, cipherData, this.head);
			bytesDownload = (byte[])respMap.get("respValue");
			// BLOCK_FAILED means respValue holds an encrypted error message rather than block
			// data; it is decrypted only for logging, the bytes are cleared, and the thrown
			// exception is caught just below, so the method continues to decryption with an empty
			// array.
			if("BLOCK_FAILED".equals(respMap.get("status"))){
				String errorResp = (String) MessageCipher.decryptToMap(bytesDownload, this.key, this.cntrKey).get("respValue");
				if (log.isErrorEnabled()) {
					log.error("文件服务器异常 错误报文为" + errorResp);
		        }
				bytesDownload = new byte[0];
				throw new SDKException(SDKExceptionEnums.BLOCK_STREAM_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (log.isInfoEnabled()) {
            log.info(String.format("[文件分片：%d] 收到加密分片，大小为[%d] Byte",this.blockIndex,bytesDownload.length));
        }

		try {
			// Decryption uses the same random key as the request encryption; any failure yields an
			// empty array.
			return AESUtil.decrypt(bytesDownload, this.key);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
	            log.error("文件解密失败",e);
	        }
			return new byte[0];
		}
	}

	@Override
	public Object call() throws Exception {
		return downloadBlock();
	}

}
