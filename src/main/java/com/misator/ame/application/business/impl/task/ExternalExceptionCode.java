package com.misator.ame.application.business.impl.task;

import org.apache.commons.lang.StringUtils;

public final class ExternalExceptionCode {
	
	private static final String SSP_CODE_BYTES = "4";
	
	// replaces the leading digit of an IRM error code with the SSP prefix
	public static String changeIrmExceptionCode(String in) {
		if(StringUtils.isEmpty(in)) {
			return "4800000";
		}
				
		// Only the first byte is replaced and the length is kept, so "1234" becomes "4234".
		byte[] out = in.getBytes();
		out[0] = SSP_CODE_BYTES.getBytes()[0];
		return new String(out);
	}
}
