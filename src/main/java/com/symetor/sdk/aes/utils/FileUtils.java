/*
 * Local file helpers for the SDK: existence checks, MD5 digests, MIME lookup, chunk writing and
 * merging, and whole-text reads. getFileInformation bundles the name, size, MIME type and MD5 of
 * one file. saveBlockFile writes single chunks; saveMergeFile later concatenates chunks into a
 * target file and then deletes them. Most failures become SDKException with a code per cause, but
 * saveMergeFile logs and returns false instead. FillCharsToStringLeft left-pads the hex digests to
 * 32 characters.
 */
package com.symetor.sdk.aes.utils;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.param.ParamConstants;
import com.symetor.sdk.bean.FileInformation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtils {

	public static Log log = LogFactory.getLog(FileUtils.class);

	/**
	 * Throws INITIALIZE_KEYSTORE_ERROR when nothing exists at path; the logged message refers to a
	 * certificate file.
	 */
	public static void isExist(String path) throws SDKException {

		File file = new File(path);
		if (!file.exists()) {
			log.error("找不到证书文件[" + file.getAbsolutePath() + "]");
			throw new SDKException(
					SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
		}

	}

	public static FileInformation getFileInformation(String path)
			throws SDKException {
		File file = new File(path);
		String fileName = file.getName();
		// The size is read before the MD5 step. That step throws FILE_NOT_FOUND_EXCEPTION when
		// path is not a regular file.
		Long fileSize = file.length();
		String fileType = getFileType(path);
		String fileMd5 = getFileMD5(file);
		return new FileInformation(file, fileName, fileType, fileMd5, fileSize);
	}

	private static String getFileType(String path) {
		// MimetypesFileTypeMap maps by file extension only and returns application/octet-stream
		// for unknown extensions.
		MimetypesFileTypeMap mimetypes = new MimetypesFileTypeMap();
		return mimetypes.getContentType(path);
	}

	/**
	 * 获取文件的md5值
	 * 
	 * @param file
	 * @return
	 * @throws SDKException 
	 */
	public static String getFileMD5(File file) throws SDKException {

		// Directories and missing paths are rejected here, before any stream is opened.
		if (!file.isFile()) {
			log.error("文件读取出错[" + file.getName() + "]");
			throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
		}
		MessageDigest digest = null;
		byte buffer[] = new byte[ParamConstants.bufferSize];
		int len;
		try (FileInputStream in = new FileInputStream(file)) {
			digest = MessageDigest.getInstance("MD5");
			while ((len = in.read(buffer, 0, ParamConstants.bufferSize)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new SDKException(SDKExceptionEnums.MD5_ERROR);
		} catch (FileNotFoundException e) {
			throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
		} catch (IOException e) {
			throw new SDKException(SDKExceptionEnums.FILE_READ_FAIL_EXCEPTION);
		}
		// Signum 1 reads the 16 digest bytes as an unsigned number. toString(16) drops leading
		// zeros, so a digest whose first byte is 0x0f yields 31 hex characters and gets one '0'
		// prepended.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return FillCharsToStringLeft(bigInt.toString(16), '0', 32);
	}

	/**
	 * 
	 * @Description: 获取数组的md5码
	 * @param byteArray
	 * @return
	 * @throws SDKException
	 */
	public static String getFileMD5(byte[] byteArray) throws SDKException {

		MessageDigest digest = null;
		InputStream in = null;
		byte buffer[] = new byte[ParamConstants.bufferSize];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new ByteArrayInputStream(byteArray);
			// This is the same chunked digest as the File overload, but over the in-memory array;
			// an empty array gives the MD5 of empty input.
			while ((len = in.read(buffer, 0, ParamConstants.bufferSize)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (NoSuchAlgorithmException e) {
			throw new SDKException(SDKExceptionEnums.MD5_ERROR);
		} catch (FileNotFoundException e) {
			throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
		} catch (IOException e) {
			throw new SDKException(SDKExceptionEnums.FILE_READ_FAIL_EXCEPTION);
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return FillCharsToStringLeft(bigInt.toString(16), '0', 32);
	}

	/**
	 * 保存块文件
	 * 
	 * @param filePath
	 *            块文件保存路径
	 * @param content
	 *            文件内容
	 * @return 成功返回true，失败返回false
	 * @throws SDKException
	 */
	public static boolean saveBlockFile(String filePath, byte[] content)
			throws SDKException {
		FileOutputStream fs = null;
		boolean saved = false;
		try {
			File file = new File(filePath);
			// 如果父目录不存在，先创建目录
			if (!(file.getParentFile().exists())) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();// 创建文件
			// FileOutputStream truncates, so an existing file at filePath is overwritten, not
			// appended to.
			fs = new FileOutputStream(file);
			fs.write(content);
			saved = true;
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("将块文件写入磁盘错误！", e);
			}
			throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("将块文件写入磁盘错误！", e);
			}
			throw new SDKException(SDKExceptionEnums.FILE_WIRTE_FAIL_EXCEPTION);
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("关闭流出现错误！", e);
					}
					// A failed close turns an otherwise successful write into a false result
					// instead of an exception.
					saved = false;
				}
			}
		}
		return saved;
	}

	/**
	 * 合并文件
	 * 
	 * @param files
	 *            需要合并的文件列表
	 * @param targetPath
	 *            合并后的文件存储路径（绝对路径）
	 * @return 成功返回true，失败返回false
	 */
	public static boolean saveMergeFile(List<String> files, String targetPath) {

		FileChannel fileChannel = null;
		RandomAccessFile outputStream = null;

		try {
			File file = new File(targetPath);
			// Either branch leaves an empty target file, so the output never contains old content.
			if (!(file.exists())) {// 如果文件不存在，创建空文件
				file.createNewFile();
			} else {
				file.delete();// 如果文件存在，删除已存在的文件，再重新创建
				file.createNewFile();
			}

			outputStream = new RandomAccessFile(file, "rw");// 写读
			fileChannel = outputStream.getChannel();
			ByteBuffer byteBuffer = ByteBuffer.allocate(ParamConstants.bufferSize);
			// Chunks are appended in list order through one shared buffer. flip exposes the bytes
			// just read for writing, and clear resets the buffer for the next read.
			for (String f : files) {
				RandomAccessFile randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(f, "r");
					FileChannel inputChannel = randomAccessFile.getChannel();
					while ((inputChannel.read(byteBuffer)) != -1) {
						byteBuffer.flip();
						fileChannel.write(byteBuffer);
						byteBuffer.clear();
					}
					inputChannel.close();
				} catch (FileNotFoundException e) {
					if (log.isErrorEnabled()) {
						log.error("文件合并出现错误！", e);
					}
					// Returning false here leaves a partial target and keeps every chunk file,
					// because deletion happens only after the whole loop succeeds.
					return false;
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("文件合并出现错误！", e);
					}
					return false;
				} finally {
					if (randomAccessFile != null) {
						try {
							randomAccessFile.close();
						} catch (IOException e) {
							if (log.isErrorEnabled()) {
								log.error("文件合并出现错误！", e);
							}
							return false;
						}
					}
				}
			}
			fileChannel.close();
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("文件合并出现错误！", e);
			}
			return false;
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("文件合并出现错误！", e);
			}
			return false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					if (log.isErrorEnabled()) {
						log.error("文件合并出现错误！", e);
					}
					return false;
				}
			}
		}

		// 删除块文件
		if (files.size() > 0) {
			for (String f : files) {
				new File(f).delete();
			}
			new File(files.get(0)).getParentFile().delete();
		}

		return true;
	}

	/**
	 * @Description: 读取本地txt文件中的所有内容
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static String readTxtFile(String filePath) throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			String encoding = "utf-8";
			File file = new File(filePath);
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				try (InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding)) {// 考虑到编码格式
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					// readLine strips line terminators and nothing re-adds them, so a file holding
					// "a\nb" comes back as "ab".
					while ((lineTxt = bufferedReader.readLine()) != null) {
						sb.append(lineTxt);
					}
				}
			} else {
				log.error("找不到指定的文件[" + file.getAbsolutePath() + "]");
				throw new SDKException(SDKExceptionEnums.FILE_NOT_FOUND_EXCEPTION);
			}
		} catch (Exception e) {
			// An SDKException from the not-found branch passes through unchanged; any other
			// failure is logged and wrapped as FILE_READ_FAIL_EXCEPTION.
			if(e instanceof SDKException){
				throw e;
			}
			log.error("读取文件内容出错", e);
			throw new SDKException(SDKExceptionEnums.FILE_READ_FAIL_EXCEPTION);
		}
		return sb.toString();
	}
	
	public static String FillCharsToStringLeft(String srcStr, char fillChar,
			int ConstNum) {
		// Pads on the left to ConstNum characters, so ("abc", '0', 5) gives "00abc". Null, or a
		// string already ConstNum long or longer, comes back unchanged.
		if (srcStr != null && srcStr.length() < ConstNum) {
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < ConstNum - srcStr.length(); index++) {
				sb.append(fillChar);
			}
			sb.append(srcStr);
			return sb.toString();
		}
		return srcStr;
	}

}
