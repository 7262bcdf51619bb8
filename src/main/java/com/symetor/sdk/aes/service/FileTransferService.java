/*
 * Runs chunked, AES-encrypted file transfers against a file server. startUpload and resumeUpload
 * read session parameters from a server reply map, build a FileTransfer request head and fill
 * FileInformation, then hand off to uploadBlocks (every block) or uploadFailedBlocks (only queued
 * block IDs); uploadBlocks itself falls through to uploadFailedBlocks for a second pass over
 * blocks that failed. Each block is read sequentially from the file, encrypted with the random
 * key, described in the head by index, MD5 and size, and sent through TransportRouter.
 * downloadFile runs one BlockDownloadTask per block on a five-thread pool, merges the saved blocks
 * in index order and checks the MD5. Each result string is assembled by buildResponse.
 */
package com.symetor.sdk.aes.service;

import cn.com.infosec.cobp.AESUtil;
import cn.com.infosec.cobp.Base64;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.aes.utils.DateUtil;
import com.symetor.sdk.aes.utils.FileUtils;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.FileInformation;
import com.symetor.sdk.bean.TransferRequestHead;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件传输 流处理服务(File Transfer Stream Handling Service，简称 ftss)
 */
public class FileTransferService {

    private static Log log = LogFactory.getLog(FileTransferService.class);
    /**
     * Fixed pool size for downloadFile; every block task of one download shares these threads.
     */
    private static final int MAX_THREADS = 5;


    /**
     * 文件上传
     * @param fileInfo 待上传的文件信息
     * @param randomKey 48位随机私钥
     * @param cntrKey 用户中心公钥
     * @param retMap 服务端返回的上传参数
     * @param token 令牌
     * @throws SDKException
     */
    public static String startUpload(FileInformation fileInfo,String randomKey,String cntrKey,
                                     Map<String,String> retMap,String token) throws SDKException{

        // Values come from the server's reply map; Block_Size must be an integer string or
        // parseInt throws NumberFormatException.
        String blockSize = retMap.get("Block_Size");
        String sessionId = retMap.get("Session_Id");
        String fileId = retMap.get("File_Id");
        String authCode = retMap.get("Auth_Code");

        StringBuffer dataStr = new StringBuffer("{");
        JsonUtils.appendField(dataStr,"File_Id", fileId, false);
        // The head carries a Data body holding only File_Id plus the token; the same head object
        // is then mutated for every block sent.
        TransferRequestHead head = RequestHeadFactory.createTransferHead("FileTransfer",dataStr.toString(),token);
        head.setEqmt_ID_No("000000");
        head.setFile_ID(fileId);
        head.setSession_ID(sessionId);

        // fileInfo carries key, block size, file ID and auth code into uploadBlocks, which reads
        // them back from it rather than taking them as parameters.
        fileInfo.setBlockSize(Integer.parseInt(blockSize));
        fileInfo.setRandomKey(randomKey);
        fileInfo.setCntrKey(cntrKey);
        fileInfo.setFileId(fileId);
        fileInfo.setAuthCode(authCode);

        return uploadBlocks("fileinfo/fileUpLoad",fileInfo,head);

    }

    /**
     * 断点续传
     * @param fileInfo 待上传的文件信息
     * @param randomKey 48位随机私钥
     * @param cntrKey 用户中心公钥
     * @param retMap 服务端返回的续传参数
     * @param token 令牌
     * @throws SDKException
     */
    public static String resumeUpload(FileInformation fileInfo,String randomKey,String cntrKey,
                                      Map<String,String> retMap,String token) throws SDKException{

        int blockSize = Integer.parseInt(retMap.get("Block_Size"));
        String sessionId = retMap.get("Session_Id");
        String fileId = retMap.get("File_Id");
        String blockIndex = retMap.get("Block_Index");
        Queue<Integer> blockidList = new LinkedList<Integer>();//分片上传顺序队列

        // Ceiling division: a 2500-byte file with 1000-byte blocks gives (2500 + 999) / 1000 = 3
        // blocks.
        int blockCount = (int)((fileInfo.getFileSize() + blockSize - 1) / blockSize);//分片总数
        // Block_Index is decoded into a bitmap with one bit per block, most significant bit first.
        byte[] blockIndexStr = Base64.decode(blockIndex);//分片状态位图

        StringBuffer blockCaseStrBuffer = new StringBuffer("");
        for (int i = 0; i < blockIndexStr.length; i++) {
            int iValue = blockIndexStr[i] & 0xFF;//转为无符号值
            // Each byte becomes an 8-character binary string left-padded with zeros, e.g. 0xA0
            // (160) gives "10100000".
            blockCaseStrBuffer.append(String.format("%8s", Integer.toBinaryString(iValue)).replace(' ', '0'));
        }
        // Padding bits past blockCount are cut off and the rest split into single characters; a
        // bitmap shorter than blockCount bits makes substring throw
        // StringIndexOutOfBoundsException.
        String[] caseArray = blockCaseStrBuffer.toString().substring(0,blockCount).split("");
        // Block IDs are 1-based: with "10100000" and 3 blocks the flags are 1, 0, 1, so only block
        // 2 is queued.
        int i = 1;
        for (String flag : caseArray) {
            if("0".equals(flag)){
                blockidList.offer(i);//将未上传的分片ID存入任务队列
            }
            i++;
        }
        if(log.isInfoEnabled()){
            log.info("断点分片 续传序列 = "+blockidList.toString());
        }

        StringBuffer dataStr = new StringBuffer("{");
        JsonUtils.appendField(dataStr,"File_Id", fileId, false);
        TransferRequestHead head = RequestHeadFactory.createTransferHead("FileTransfer",dataStr.toString(),token);
        head.setEqmt_ID_No("000000");
        head.setFile_ID(fileId);
        head.setSession_ID(sessionId);

        fileInfo.setBlockSize(blockSize);
        fileInfo.setRandomKey(randomKey);
        fileInfo.setCntrKey(cntrKey);
        fileInfo.setAuthCode(retMap.get("Auth_Code"));

        // Unlike startUpload, fileId is not set on fileInfo here; uploadFailedBlocks copies it
        // from the head.
        return uploadFailedBlocks("fileinfo/fileUpLoad",fileInfo,head,blockidList);

    }

    /**
     * 针对文件分片上传
     * @param url 服务端地址
     * @param fileInfo 文件信息
     * @param head 请求头
     * @throws SDKException
     */
	public static String uploadBlocks(String url,FileInformation fileInfo,TransferRequestHead head) throws SDKException {
        String retResult = null;
        File file = fileInfo.getFile();
        String randomKey = fileInfo.getRandomKey();
        String cntrKey = fileInfo.getCntrKey();
        String traceId = fileInfo.getFileOriTraceId();
        String authCode = fileInfo.getAuthCode();
        Queue<Integer> blockidList = new LinkedList<Integer>();//上传失败分片队列（用于续传）
        List<Integer> faildIndex = new LinkedList<Integer>();//分片上传失败列表
        int blockIndex = 1;//起始分片ID
        // Integer quotient plus one, e.g. 2500 bytes with 1000-byte blocks gives 2 + 1 = 3.
        int fileBlockCount = (int)(fileInfo.getFileSize() / fileInfo.getBlockSize()) + 1;//分片总数
        // Below the maxBlockCount threshold the budget equals the block count, which the number of
        // failures cannot exceed, so the limit only stops the loop for large files.
        int retries = fileBlockCount;//允许失败的分片数

        int failedNuns = 0;
        if(file == null || !file.exists() || !file.isFile()){
        	if(log.isDebugEnabled())
        		log.debug("待上传/下载的文件不存在");
        	throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
        }
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            int nRead = 0;
            int off=0;
            byte[] byteDatas = new byte[fileInfo.getBlockSize()];
            //不少于100个分片 允许30%的分片失败
            if(fileBlockCount >= ParamConstants.maxBlockCount){
                // At or above the threshold the budget is 30% rounded up, e.g. a count of 101
                // gives ceil(30.3) = 31.
                retries = (int)Math.ceil(retries*0.3);
            }

            head.setBLOCK_NUMS(fileBlockCount);
            if(log.isInfoEnabled())
            	log.info("总分片数: "+fileBlockCount);
            // The loop stops at end of file or once failures exceed the budget; blocks after that
            // point are never sent.
            while ((nRead = is.read(byteDatas)) != -1 && failedNuns <= retries ) {
                try {
                	// Only the nRead bytes actually read are copied, so a short final block is
                	// encrypted at its real length.
                	byte[] tempByte = new byte[nRead];
                	System.arraycopy(byteDatas, 0, tempByte, 0, nRead);
                    byte[] dealedBlockByteData = AESUtil.encrypt(tempByte, randomKey);

                    off = 0;

                    // 设置分片块的MD5/大小至请求头
                    head.setBLOCK_INDEX(blockIndex);
                    // The MD5 and size describe the encrypted bytes, not the plaintext block.
                    head.setSlice_Enc_MD5(FileUtils.getFileMD5(dealedBlockByteData));
                    head.setBlock_Size(String.valueOf(dealedBlockByteData.length));

                    byte[] tmpUploadReturnData = TransportRouter.sendBlock(url, head,dealedBlockByteData, off, dealedBlockByteData.length);
                    // The reply is decrypted with the random key and center key, and its Head
                    // object is parsed for the response code.
                    String decryptResp = (String) MessageCipher.decryptToMap(tmpUploadReturnData, randomKey, cntrKey).get("respValue");
                    Map<String,String> headerMap = JsonUtils.getMapObj(JsonUtils.getMapObj(decryptResp).get("Head"));

                    // This code ends the whole upload at once, returning the server's decrypted
                    // reply instead of a built response.
                    if(headerMap.get("Txn_Rsp_Cd_Dsc").equals("XDCFT1001011")){
                    	return decryptResp;
                    }else if(headerMap.get("Txn_Rsp_Cd_Dsc").equals("000000000000") || headerMap.get("Txn_Rsp_Cd_Dsc").equals("000000")){
                    }else{
                    	// Any other code counts as a failure and records the block both in the
                    	// failure list and in the retry queue.
                    	faildIndex.add(blockIndex);
                    	blockidList.offer(blockIndex);//失败的分片ID加入队列，方便后续续传
                    	if(log.isInfoEnabled())
                    		log.info(String.format("流水号 [%s] 当前文件分片上传失败, 错误码 [%s] %s, ",
                    			headerMap.get("Sys_Evt_Trace_Id"),headerMap.get("Txn_Rsp_Cd_Dsc"),headerMap.get("Txn_Rsp_Inf")));
                    	failedNuns ++;
                    }
                } catch (Exception e) {
                	// Exceptions from encryption, transport or parsing, including a missing
                	// Txn_Rsp_Cd_Dsc, are counted the same way as a failure code.
                	failedNuns ++;
                	faildIndex.add(blockIndex);
                	blockidList.offer(blockIndex);//失败的分片ID加入队列，方便后续续传
                }
                blockIndex++;
            }
        } catch (IOException e) {
        	throw new SDKException(SDKExceptionEnums.FILE_READ_FAIL_EXCEPTION);
        }
        // Within budget, failed blocks get one single-threaded retry pass whose response becomes
        // the result; over budget, the response lists every failed index.
        if(blockidList.size() > 0 && failedNuns <= retries ){
           retResult = uploadFailedBlocks(url,fileInfo,head,blockidList);
        }else if(failedNuns > 0 && failedNuns <= retries){
        	retResult = buildResponse(fileInfo,"文件上传失败","SDK0100055",(List<Integer>)blockidList,traceId,authCode);
        }else if(failedNuns > 0 && failedNuns > retries){
        	retResult = buildResponse(fileInfo,"文件上传失败，过多分片失败，请检查日志","SDK0100055",faildIndex,traceId,authCode);
        }else{
        	// No failures gives the success code with an empty Failed_Block_List.
        	retResult = buildResponse(fileInfo,"文件上传成功","000000000000",null,traceId,authCode);
        }

        return retResult;
    }

    /**
     * 续传，针对分片上传后失败的二进制块重新上传，使用单线程
     * @param url 服务端地址
     * @param fileInfo 文件信息
     * @param head 请求头
     * @param blockidList 待续传的分片ID队列
     * @throws SDKException
     */
	public static String uploadFailedBlocks(String url,FileInformation fileInfo,TransferRequestHead head,Queue<Integer> blockidList) throws SDKException {
		String retResult = null;
		File file = fileInfo.getFile();
		// The file ID is taken from the head so that resumeUpload, which does not set it on
		// fileInfo, still reports it in the response.
		fileInfo.setFileId(head.getFile_ID());
        String randomKey = fileInfo.getRandomKey();
        String cntrKey = fileInfo.getCntrKey();
        String traceId = fileInfo.getFileOriTraceId();
        String authCode = fileInfo.getAuthCode();

        Queue<Integer> transferredBlockidList = new LinkedList<Integer>();//续传失败的队列
        List<Integer> faildIndex = new LinkedList<Integer>();//分片上传失败列表
        int failedNuns = 0;//失败总数
        int blockIndex = 1;//初始化起始id
        // The budget starts at the number of queued blocks, so below the threshold every queued
        // block may fail without stopping the pass.
        int retries = blockidList.size();//允许失败的分片数
        if(blockidList == null || file == null || !file.exists() || !file.isFile()){
        	if(log.isDebugEnabled())
        		log.debug("待上传/下载的文件不存在");
        	throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
        }
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
			int tmpNums = blockidList.size();
            if(tmpNums >= ParamConstants.maxBlockCount){
            	retries = (int)Math.ceil(retries*0.3);
            }
			int nRead = 0;
			byte[] tmpUploadReturnData;
			byte[] byteDatas = new byte[fileInfo.getBlockSize()];

			// BLOCK_NUMS here is the count of blocks being resent, not the file's total.
			head.setBLOCK_NUMS(blockidList.size());

			int off=0;
			// The queue must be in ascending order: the file is read forward once and each block
			// is compared only with the current target, so if a queued ID is lower than one
			// already passed, that block and every later one are never sent. With an empty queue
			// the target 0 never matches the 1-based index and nothing is sent.
			int targetBlock = blockidList.isEmpty() ? 0 : blockidList.poll();//取出第一分片，队列为空时没有待续传的分片
			while ((nRead = is.read(byteDatas)) != -1 && failedNuns <= retries) {
				// Every block is read to keep the stream position in step with blockIndex, but
				// only the target is encrypted and sent.
				byte[] tempByte = new byte[nRead];
				System.arraycopy(byteDatas, 0, tempByte, 0, nRead);
				if(targetBlock == blockIndex){
					try {
						off = 0;
						head.setBLOCK_INDEX(blockIndex);
						byte[] dealedBlockByteData = AESUtil.encrypt(tempByte, randomKey);

						// 设置分片块的MD5/大小至请求头
						head.setSlice_Enc_MD5(FileUtils.getFileMD5(dealedBlockByteData));
						head.setBlock_Size(String.valueOf(dealedBlockByteData.length));

						tmpUploadReturnData = TransportRouter.sendBlock(url,head,dealedBlockByteData, off, dealedBlockByteData.length);
						String decryptResp = (String) MessageCipher.decryptToMap(tmpUploadReturnData, randomKey, cntrKey).get("respValue");
						Map<String,String> headerMap = JsonUtils.getMapObj(JsonUtils.getMapObj(decryptResp).get("Head"));

						if(headerMap.get("Txn_Rsp_Cd_Dsc").equals("XDCFT1001011")){
							return decryptResp;
	                    }else if(headerMap.get("Txn_Rsp_Cd_Dsc").equals("000000000000") || headerMap.get("Txn_Rsp_Cd_Dsc").equals("000000")){
	                    	if(log.isInfoEnabled())
	                    		log.info(String.format("文件分片上传成功, 分片ID [%s]",targetBlock));
	                    }else{
	                    	faildIndex.add(blockIndex);
	                    	transferredBlockidList.offer(blockIndex);//失败的分片ID加入队列，方便后续续传
	                    	if(log.isInfoEnabled()){
	                    		log.info(String.format("流水号 [%s] 当前文件分片上传失败, 错误码 [%s] %s, ",
	                        			headerMap.get("Sys_Evt_Trace_Id"),headerMap.get("Txn_Rsp_Cd_Dsc"),headerMap.get("Txn_Rsp_Inf")));
	                    	}
	                    	failedNuns ++;
	                    }
					} catch (Exception e) {
						failedNuns ++;
						faildIndex.add(blockIndex);
						transferredBlockidList.offer(blockIndex);//失败的分片ID加入队列，方便后续续传
					}

					// After the last target is polled, targetBlock keeps a value blockIndex has
					// just reached, so once blockIndex increments no later block matches.
					if(!blockidList.isEmpty()){
						targetBlock = blockidList.poll();//取出下一分片
					}
				}
				blockIndex++;
			}
		} catch (Exception e) {
			failedNuns ++;
			transferredBlockidList.offer(blockIndex);//失败的分片ID加入队列，方便后续续传
		}
		// Unlike uploadBlocks there is no further retry pass: remaining failures are reported in
		// the response.
		if(failedNuns > 0 && failedNuns <= retries){
        	retResult = buildResponse(fileInfo,"文件上传失败","SDK0100055",(List<Integer>)transferredBlockidList,traceId,authCode);
        }else if(failedNuns > 0 && failedNuns > retries){
        	retResult = buildResponse(fileInfo,"文件上传失败，过多分片失败，请检查日志","SDK0100055",faildIndex,traceId,authCode);
        }else{
        	retResult = buildResponse(fileInfo,"文件上传成功","000000000000",null,traceId,authCode);
        }
		return retResult;
	}

    /**
     * 主方法，文件下载，应用多线程、每个线程负载下载文件的一个分片，全部成功后合并为一个文件
     * @param url 服务端地址
     * @param saveFile 文件存储的目录
     * @param fileName 保存的文件名
     * @param fileInfo 文件信息
     * @throws Exception
     */
    public static String downloadFile(String url,String saveFile, String fileName,FileInformation fileInfo) throws Exception{

        // Ceiling division; e.g. 2500 bytes in 1000-byte blocks gives 3 tasks numbered 1 to 3.
        int blockNums = (int)((fileInfo.getFileSize() + fileInfo.getBlockSize() - 1) / fileInfo.getBlockSize());//分片总数
        String randomKey = fileInfo.getRandomKey();
        String cntrKey = fileInfo.getCntrKey();
        String sync = fileInfo.getSyncKey();
        String fileId = fileInfo.getFileId();
        String sysEvtTraceId = fileInfo.getFileOriTraceId();
        String authCode = fileInfo.getAuthCode();
        String token = fileInfo.getToken();
    	if (log.isInfoEnabled())
            log.info(String.format("需要下载的文件：%s, 文件MD5：%s， 总大小：%d KB，总分片数：%d",
            		fileInfo.getFileName(),fileInfo.getFileMD5(),(fileInfo.getFileSize()/1024),blockNums));

        // One head is created and passed to every task; each task sets BLOCK_INDEX on it before
        // sending.
        TransferRequestHead head = RequestHeadFactory.createTransferHead("FileTransfer","{}",token);
        head.setEqmt_ID_No("000000");
        head.setBlock_Size(String.valueOf(fileInfo.getBlockSize()));
        head.setBLOCK_NUMS(blockNums);
        head.setSession_ID(fileInfo.getCurrentSessionId());

        int[] blockState = new int[blockNums + 1];
        //用于存储下载失败的blockid
        List<Integer> failedBlockList = new ArrayList<Integer>();
        //用于存储下载成功的分片的路径(Key用于保证文件分片路径集合按分片id顺序排列)
        Map<Integer,String> blockPaths = new TreeMap<Integer,String>();

        //创建分片文件下载线程
        ExecutorService downloadPool = Executors.newFixedThreadPool(MAX_THREADS);
        // A TreeMap keeps the futures in block order, so results are awaited from block 1 upward.
        Map<Integer, Future<Map<String, String>>> futureMap = new TreeMap<Integer, Future<Map<String, String>>>();

        //初始化每个分片文件下载线程
        for(int i = 1;i <= blockNums;i++){
            BlockDownloadTask partFileDownloadThread = new BlockDownloadTask(saveFile,url,i,randomKey,cntrKey,sync,fileId,head) ;
            Future<Map<String, String>> v = downloadPool.submit(partFileDownloadThread);
            futureMap.put(i, v);
        }
        // shutdown stops new submissions without cancelling queued tasks, so the pool threads end
        // after the last block finishes.
        downloadPool.shutdown();//任务已全部提交，已提交的任务仍会执行完

        //等待所有线程返回，并检查每一个分片的下载状态
        for (Map.Entry<Integer, Future<Map<String, String>>> future : futureMap.entrySet()) {
        	try {
                // get blocks until that block's task finishes; an interrupt or a task exception
                // aborts the whole download with THREAD_ERROR, while a reported failure only adds
                // the block to failedBlockList.
                Map<String,String> futureResult = future.getValue().get();//线程下载分片会阻塞到返回结果
                if(futureResult.isEmpty() || "SDK0100058".equals(futureResult.get("File_Download_Status"))){
                	failedBlockList.add(future.getKey());
                    continue;
				}
                // Block_Index is the string form of the task's block number, so the TreeMap orders
                // paths by block.
                blockPaths.put(Integer.parseInt(futureResult.get("Block_Index")),futureResult.get("File_Path"));
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new SDKException(SDKExceptionEnums.THREAD_ERROR);
            } catch (ExecutionException e) {
                e.printStackTrace();
                throw new SDKException(SDKExceptionEnums.THREAD_ERROR);
            }
        }

        //通过Map集合生成一个按分片序号正序的List集合
        List<String> filePahtList = new ArrayList<String>(blockPaths.size());
        // values() of a TreeMap iterate in ascending key order, which gives the merge order.
        for (String s : blockPaths.values()) {
            filePahtList.add(s);
        }

        if(failedBlockList.isEmpty()){//所有分片下载成功
        	String filePath = saveFile + File.separator;
        	// The marker name means the server-provided file name is used; it is rejected with
        	// MERGE_FILE_ERROR when its canonical path falls outside saveFile, e.g. a name like
        	// ../x.
        	if(fileName.equals("@UNDEFINED_NAME@")){
        		filePath += fileInfo.getFileName();//待合成文件
        		if(!isInsideDir(saveFile + File.separator, filePath)){
        			if(log.isErrorEnabled())
        				log.error("文件名不合法：" + fileInfo.getFileName());
        			throw new SDKException(SDKExceptionEnums.MERGE_FILE_ERROR);
        		}
        	}else{
        		filePath += fileName;
        	}
        	
            if(FileUtils.saveMergeFile(filePahtList, filePath)){//合并成一个文件
                if(log.isInfoEnabled())
                	log.info(new File(filePath).getAbsolutePath()+" 文件合成成功！");
                
                //返回文件下载成功
                File mergedFile = new File(filePath);
                // When the merged file's MD5 differs from the expected one, control falls through
                // to the failure response, whose failed-block list is then empty.
                if(fileInfo.getFileMD5().equals(FileUtils.getFileMD5(mergedFile))){
                	return buildResponse(fileInfo,"文件下载成功","000000000000",null,sysEvtTraceId,authCode);
                }
            }else{
            	throw new SDKException(SDKExceptionEnums.MERGE_FILE_ERROR);
            }
        }
    	//返回文件下载失败
		return buildResponse(fileInfo,"文件下载失败","SDK0100058",failedBlockList,sysEvtTraceId,authCode);
    }

    /**
     * 判断路径是否位于指定目录之内
     * @param dir 目录
     * @param path 路径
     * @return 位于目录之内时为true
     * @throws IOException
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        // Both paths are canonicalised so .. segments and symbolic links are resolved before
        // comparing, and the trailing separator keeps a base of /data/a from matching /data/ab/x.
        String base = new File(dir).getCanonicalPath();
        if(!base.endsWith(File.separator)){
            base += File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * 组装应答报文
     * @param fileInfo 文件信息
     * @param responseMessage 应答信息
     * @param responseCode 应答码
     * @param failedBlocks 失败的分片列表
     * @param sysEvtTraceId 流水号
     * @param authCode 鉴权码
     * @return 应答报文
     */
    @SuppressWarnings("unchecked")
	private static String buildResponse(FileInformation fileInfo,String responseMessage,
    		String responseCode,List<Integer> failedBlocks,String sysEvtTraceId,String authCode){
    	//包装应答报文头
		StringBuffer headStr = new StringBuffer("{");
		JsonUtils.appendField(headStr, "Sys_Evt_Trace_Id", sysEvtTraceId, true);
		JsonUtils.appendField(headStr, "Txn_Rsp_Cd_Dsc", responseCode, true);
		JsonUtils.appendField(headStr, "Rsp_Dt", DateUtil.getDate(), true);
		JsonUtils.appendField(headStr, "Rsp_Tm", DateUtil.getTime(), true);
		JsonUtils.appendField(headStr, "Txn_Rsp_Inf", responseMessage, false);
		String responseHead = headStr.toString();

		//包装应答报文数据
        StringBuffer resultStr = new StringBuffer("{");
        JsonUtils.appendField(resultStr, "SYS_RESP_DESC", "02", true);
        JsonUtils.appendField(resultStr, "File_Id", fileInfo.getFileId(), true);
        JsonUtils.appendField(resultStr, "File_Size", fileInfo.getFileSize()+"", true);
        JsonUtils.appendField(resultStr, "File_Name", fileInfo.getFileName(), true);
        JsonUtils.appendField(resultStr, "File_MD5", fileInfo.getFileMD5(), true);
        JsonUtils.appendField(resultStr, "File_Type", fileInfo.getFileType(), true);
        JsonUtils.appendField(resultStr, "Auth_Code", authCode, true);//文件下载鉴权
        
        //包装例表
        StringBuffer blockList = new StringBuffer("[");

        // Each ID is followed by " ," and the last comma is removed, e.g. 3 and 7 become "[3 ,7
        // ]".
        if(null != failedBlocks && failedBlocks.size() > 0){
            for(Integer i : failedBlocks){
                blockList.append(i+" ,");
            }
            blockList.deleteCharAt(blockList.length()-1);
        }
        blockList.append("]");
        JsonUtils.appendField(resultStr, "Failed_Block_List", blockList.toString(), false);
        String responseData = resultStr.toString();

        //包装报文对象
		StringBuffer respStr = new StringBuffer("{");
		// The result has the form {Head:{...},Data:{...}}, built with the JsonUtils helpers.
		JsonUtils.appendStruct(respStr, "Head", responseHead, true);
		JsonUtils.appendStruct(respStr, "Data", responseData, false);
		return respStr.toString();
    }



}
