package com.misator.ame.common.util;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * Static string helpers; the private constructor keeps the class from being instantiated.
 */
public final class StringHelper
{
	private static final AppLogger LOGGER = AppLogger.getInstance(StringHelper.class);

	private StringHelper()
	{}

	public static boolean isNullOrEmpty(String sourceString)
	{
		if (null == sourceString)
		{
			return true;
		}
		return sourceString.trim().isEmpty();
	}

	/**
	 * Unlike isNullOrEmpty, null counts as not empty here. Only a non-null string that is empty
	 * after trim returns true.
	 */
	public static boolean isEmpty(String sourceString)
	{
		if (null == sourceString)
		{
			return false;
		}
		return sourceString.trim().isEmpty();
	}

	public static boolean isNullOrEmpty(List arr)
	{

		return (arr == null || arr.isEmpty());

	}

	/**
	 * Checks whether the length of the string lies outside [bottom, top]. A null string is not out of bound.
	 * 
	 * @param source
	 * @param bottom
	 * @param top
	 * @return
	 */
	public static boolean isOutOfBound(String source, int bottom, int top)
	{
		if (source == null)
		{
			return false;
		}
		int length = source.length();
		return ((length < bottom) || length > top);
	}

	/**
	 * This method is to check a version string. The string is normalized to Normalization Form KC first, which
	 * cleans the vertical tab.
	 * 
	 * @param version
	 * @return
	 */
	public static boolean isVersionValid(String version)
	{
		// NFKC runs before every check, so full-width letters and digits are folded to ASCII
		// first, and the 64-character limit applies to the normalized length.
		version = (version == null) ? null : Normalizer.normalize(version, Normalizer.Form.NFKC);

		if (StringUtils.isBlank(version) || version.trim().isEmpty())
		{
			return false;
		}
		if (version.length() > 64)
		{
			return false;
		}

		// pattern matches begin with /w, and may followed by /w,/.,/_
		// or -, without vertical tab
		// valid string: 1.6.1,1.7.0_x,5.0-beta.123
		// invalid string:-1.8,_k,%1.8
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[\\w\\.\\_-]*$");
		Matcher matcher = pattern.matcher(version);
		return matcher.matches();
	}

	/**
	 * This method is to check Scan Name.Only char ,num space and some pattern ,are allowed in this name
	 * <p>
	 * 允许中文、字母、数字、空格、'-'、'_'、'.'、'#'、'['、']'、'('、')'，最长256个字符
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isNameValid(String name)
	{

		// Normalizing first lets full-width input match the ASCII classes. Whitespace-only names
		// are rejected before the pattern, which also caps the length at 256.
		name = (name == null) ? null : Normalizer.normalize(name, Normalizer.Form.NFKC);
		if (StringUtils.isBlank(name) || name.trim().isEmpty())
		{
			return false;
		}

		// \w covers ASCII letters, digits and underscore, and the first range admits common CJK
		// ideographs.
		Pattern pattern = Pattern.compile("^[一-龥\\ \\[\\]\\(\\)#\\w\\.-]{1,256}$");
		Matcher matcher = pattern.matcher(name);
		return matcher.matches();
	}

	public static String transformIp(String ip)
	{
		if (ip == null)
		{
			return null;
		}
		// Each leading run of zeros in a number or hex group that is followed by another digit is
		// dropped, keeping what follows: "001" becomes "1" and "000" becomes "0"; "100" and "a001"
		// stay.
		return ip.replaceAll("(?<![0-9A-Fa-f])0+(?=\\d)", "");
	}

	public static String getIdFromIrmLongId(String longId)
	{
		if (StringUtils.isEmpty(longId))
		{
			return null;
		}

		// Returns the text before the first ';', or the whole string when there is none: "abc;def"
		// gives "abc".
		String[] idParts = longId.split(";");
		String id = idParts[0];
		return id;
	}

	public static String getRidFromIrmUrn(String urn)
	{
		if (urn == null)
		{
			LOGGER.error("urn is null");
			return null;
		}

		// Takes the text after the last ':', so "a:b:123" gives "123". A string without ':' yields
		// "" rather than null.
		int pos = urn.lastIndexOf(":");
		if (-1 == pos)
		{
			LOGGER.warn("invalid urn:{}", urn);
			return "";
		}

		return urn.substring(pos + 1);
	}

	public static String getResourceIdFromResourceKey(String resourceKey)
	{
		if (resourceKey == null)
		{
			return null;
		}

		// Takes the text after the last '.', so a generated key "Resources.AME_id_-42" gives
		// "AME_id_-42". With no '.' this returns null, unlike getRidFromIrmUrn.
		int pos = resourceKey.lastIndexOf(".");
		if (-1 == pos)
		{
			return null;
		}

		return resourceKey.substring(pos + 1);
	}

	public static int parseIntFromString(String srcString, int defaultValue)
	{
		if (StringHelper.isNullOrEmpty(srcString))
		{
			return defaultValue;
		}
		int value = defaultValue;
		try
		{
			// The string is parsed untrimmed, so " 12" passes the blank check yet falls back to
			// defaultValue. Out-of-range input such as "2147483648" also returns the default.
			value = Integer.parseInt(srcString);
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("parseIntFromString Integer.parseInt failed", e);
		}
		return value;
	}

	public static long parseLongFromString(String srcString, long defaultValue)
	{
		if (StringHelper.isNullOrEmpty(srcString))
		{
			return defaultValue;
		}
		long value = defaultValue;
		try
		{
			// Same rules as parseIntFromString, except that a failed parse is not logged.
			value = Long.parseLong(srcString);
		}
		catch (NumberFormatException e)
		{
			// not a number, keep the default value
		}
		return value;
	}

	public static String randomString()
	{
		SecureRandom random = new SecureRandom();
		// nextInt spans the whole int range, so the result may start with '-'.
		return String.valueOf(random.nextInt());
	}

	public static String generateResourceKey()
	{
		return new StringBuilder("Resources.AME_id_").append(StringHelper.randomString()).toString();

	}

	/**
	 * Cuts the string off at the last occurrence of target.
	 * 
	 * @param src
	 * @param target
	 * @return
	 */
	public static String removeLastStr(String src, String target)
	{
		if (StringUtils.isEmpty(src) || StringUtils.isEmpty(target))
		{
			return src;
		}

		// Cuts at the last match only: ("a.b.c", ".") gives "a.b". When there is no match, src
		// comes back unchanged.
		int index = src.lastIndexOf(target);
		if (index >= 0)
		{
			return src.substring(0, index);
		}
		else
		{
			return src;
		}

	}
}
