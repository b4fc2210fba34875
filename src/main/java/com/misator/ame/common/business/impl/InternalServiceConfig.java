/*
 * Reads InternalService.xml once, when the class is initialized, into a static cache that maps
 * interface names to implementation class names. A file under the app home is read first; if there
 * is none, the same path is asked of the resource loader. Both paths go through genDocument, which
 * keeps only items whose enabled attribute is true. getServiceImpl then looks up an interface,
 * checks the cached item against its Bean Validation constraints, and returns the implementation
 * name, or null after logging why. The cache is written only during initialization and is read
 * afterwards.
 */
package com.misator.ame.common.business.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.NotNull;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.wcc.framework.AppProperties;
import org.wcc.framework.AppRuntimeException;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.util.ResourceLoader;
import org.xml.sax.SAXException;

/**
 * 内部service类定义
 */
class InternalServiceConfig {

	private static final AppLogger LOGGER = AppLogger
			.getInstance(InternalServiceConfig.class);

	/**
	 * Keyed by the trimmed interface attribute; a later item with the same interface replaces an
	 * earlier one.
	 */
	private static final Map<String, ServiceItem> SERVICE_CACHE = new HashMap<String, ServiceItem>();

	static {
		// No separator is added, so the app home value must already end with one.
		String filename = AppProperties.getAppHome() + "InternalService.xml";
		File f = new File(filename);

		if (f.exists()) {
			loadConfig(f);
			LOGGER.info("load services from file[{}]", filename);
		} else {
			try {
				// Only IOException is caught below; a parse failure from loadConfig is thrown as
				// AppRuntimeException and escapes the static initializer.
				InputStream in = ResourceLoader.getResAsStream(filename);
				try {
					loadConfig(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				LOGGER.info("load services from resourceloader[{}]", filename);
			} catch (IOException e) {
				LOGGER.warn("no [{}] file found,not load service define data",
						filename);
			}
		}
	}

	/**
	 * keep the reader from resolving external entities and DTDs
	 * 
	 * @param reader
	 *            xml reader
	 * @throws SAXException
	 *             feature not supported
	 */
	private static void disableExternalEntities(SAXReader reader)
			throws SAXException {
		reader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		reader.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
	}

	/**
	 * load services from a stream
	 * 
	 * @param xmlFileInputStream
	 *            config stream
	 */
	private static void loadConfig(InputStream xmlFileInputStream) {
		SAXReader reader = new SAXReader();
		Document doc = null;

		try {
			// setFeature throws SAXException if the parser lacks a feature; the catch below wraps
			// that like any parse error.
			disableExternalEntities(reader);

			doc = reader.read(xmlFileInputStream);

			genDocument(doc);

		} catch (Exception de) {
			throw new AppRuntimeException(de);
		} finally {
			if (doc != null) {
				// Items hold their own strings by now, so the parsed tree can be emptied once
				// registration is done.
				doc.clearContent();
				doc = null;
			}
			reader = null;
		}
	}

	/**
	 * load services from a file
	 * 
	 * @param f
	 *            config file
	 */
	private static void loadConfig(File f) {
		SAXReader reader = new SAXReader();
		Document doc = null;

		try {
			disableExternalEntities(reader);

			doc = reader.read(f);

			genDocument(doc);

		} catch (Exception de) {
			throw new AppRuntimeException(de);
		} finally {
			if (doc != null) {
				doc.clearContent();
				doc = null;
			}
			reader = null;
		}
	}

	/**
	 * register the enabled service items of the document
	 * 
	 * @param doc
	 *            config document
	 * @throws ClassNotFoundException
	 *             declared for callers
	 */
	private static void genDocument(Document doc)
			throws ClassNotFoundException {
		// The path is relative to the document, so the root element must be named services;
		// without it nothing is registered.
		Node node = doc.selectSingleNode("services");
		if (node != null) {
			List<?> itemList = node.selectNodes("item");

			for (Object obj : itemList) {
				ServiceItem item = new ServiceItem();
				Element e = (Element) obj;

				// valueOf gives "" for a missing attribute, so trim is safe. A missing enabled
				// attribute parses as false.
				String face = e.valueOf("@interface");
				String impl = e.valueOf("@implement");
				String enabled = e.valueOf("@enabled");

				item.setServiceInterface(face.trim());
				item.setServiceImplement(impl.trim());

				// parseBoolean accepts "true" in any case: "TRUE" enables the item, while "yes" or
				// "1" disables it.
				item.setEnabled(Boolean.parseBoolean(enabled.trim()));

				if (item.isEnabled()) {
					register(item);
				}
			}
		}
	}

	private static void register(ServiceItem item) {
		SERVICE_CACHE.put(item.getServiceInterface(), item);
	}

	static String getServiceImpl(String serviceInterface) {

		if (serviceInterface == null) {
			LOGGER.error("Illegal arg:null");
			return null;
		}

		ServiceItem item = SERVICE_CACHE.get(serviceInterface);
		if (item == null) {
			LOGGER.error("No service cached for interface:{}", serviceInterface);
			return null;
		}

		Set<String> set = validate(item);
		if (set == null) {
			LOGGER.error("validate failed for service:{}", item);
			return null;
		}
		if (set.size() > 0) {
			// The pattern ends up like "validate config cache:{} failed,enabled != true", and the
			// interface name fills the {}.
			LOGGER.error(buildErrorLog(set), serviceInterface);
			return null;
		}

		return item.getServiceImplement();
	}

	/**
	 * @param errorSet
	 *            validation messages
	 * @return log pattern
	 */
	private static String buildErrorLog(Set<String> errorSet) {
		StringBuilder sb = new StringBuilder("validate config cache:{} failed");
		for (String msg : errorSet) {
			sb.append(',');
			sb.append(msg);
		}

		return sb.toString();
	}

	/**
	 * A new ValidatorFactory is built on every call.
	 */
	private static <T> Set<ConstraintViolation<T>> validateBean(T instance) {
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();
		Set<ConstraintViolation<T>> result = validator.validate(instance);
		return result;
	}

	/**
	 * Messages are collected into a Set, so two violations with the same message show up once.
	 */
	public static <T> Set<String> validate(T instance) {
		Set<ConstraintViolation<T>> set = validateBean(instance);
		Set<String> errorCodeSet = new HashSet<String>(set.size());
		for (ConstraintViolation<T> c : set) {
			errorCodeSet.add(c.getMessage());
		}
		return errorCodeSet;
	}

	/**
	 * The constraints require both names to be non-null and enabled to be true, the same things
	 * genDocument already checks before registering an item.
	 */
	private static class ServiceItem {

		/**
		 * Bean成员变量、Getter方法与Setter方法
		 */
		@NotNull(message = "serviceInterface == null")
		private String serviceInterface = null;
		@NotNull(message = "serviceImplement == null")
		private String serviceImplement = null;
		@AssertTrue(message = "enabled != true")
		private boolean enabled = false;

		public final String getServiceInterface() {
			return serviceInterface;
		}

		public final void setServiceInterface(String serviceInterface) {
			this.serviceInterface = serviceInterface;
		}

		public final String getServiceImplement() {
			return serviceImplement;
		}

		public final void setServiceImplement(String serviceImplement) {
			this.serviceImplement = serviceImplement;
		}

		public final boolean isEnabled() {
			return enabled;
		}

		public final void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ServiceItem [serviceInterface=");
			builder.append(serviceInterface);
			builder.append(", serviceImplement=");
			builder.append(serviceImplement);
			builder.append(", enabled=");
			builder.append(enabled);
			builder.append(']');
			return builder.toString();
		}

	}
}
