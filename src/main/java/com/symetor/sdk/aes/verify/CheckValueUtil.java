package com.symetor.sdk.aes.verify;

import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * value 校验类
 * */
public class CheckValueUtil {

	/**
	 * 校验字段
	 * @param annotatioClz : 注解类对象
	 * @param obj : bean object
	 * */
	public static void check(Class<? extends Annotation> annotatioClz,Object obj) throws Exception{
		//日志拼串
		StringBuilder sb = new StringBuilder("sdk数据校验:");
		//校验结果 默认成功
		boolean checkResult = true;
		
		//反射获取字段列表
		Field[] fs = obj.getClass().getDeclaredFields();
		
		// Only fields declared on the object's own class are checked, not inherited ones.
		for(int i = 0 ; i < fs.length ; i ++){
			Field f = fs[i];
			
			Annotation checkAnt = f.getAnnotation(annotatioClz);
			
			if(null != checkAnt){
				f.setAccessible(true);
				// The annotation passed in must be CheckValue; a blank pattern skips the field, and a
				// null value fails the check.
				String strPatten = ((CheckValue)checkAnt).value();
				if(!"".equals(strPatten.trim())){
					if(f.get(obj) == null || !Pattern.compile(strPatten).matcher((String)f.get(obj)).matches()){
						sb.append("字段[" + f.getName() + "]校验不通过");
						checkResult = false;
					}
				}
			}
		}
		/*如果校验结果为失败*/
		if(!checkResult){
			// All failures are gathered first, so the message names every failing field.
			SDKException e = new SDKException(SDKExceptionEnums.CHECK_FAIL);
			e.getExceptionEnums().setMessage(sb.toString());
			throw e;
		}
	}
}
