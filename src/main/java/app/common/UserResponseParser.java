/*
 * Turns an XML user response into a UserModel with SAX: parseUser runs UserXmlHandler over the
 * stream and returns the first user whose end tag the handler reached. The handler tracks the
 * innermost open element and its text, and at each end tag assigns that text to the current
 * AuthModel while inside <auth>, otherwise to the current user, so "id" fills whichever is open.
 * Finished auth entries and repeated url and tag elements are gathered into lists attached to the
 * user when </user> closes. Any parse error is caught and yields null, and the stream is closed in
 * every case.
 */
package app.common;

import com.ht.weidiaocha.model.AuthModel;
import com.ht.weidiaocha.model.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * 用户信息的XML解析
 * 
 */
public class UserResponseParser {

	public static UserResponseParser instance;

	/**
	 * Each parse builds its own handler, so calls through the shared instance share no parse
	 * state.
	 */
	public static UserResponseParser getInstance() {
		if (instance == null) {
			instance = new UserResponseParser();
		}
		return instance;
	}

	/**
	 * 解析返回的XML信息到对象
	 * @param encode 输入流的字符编码
	 */
	public UserModel parseUser(InputStream is, String encode) {
		if (is == null) {
			return null;
		}
		UserModel user = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler reads localName, which only a namespace-aware parser fills
			factory.setNamespaceAware(true);

			SAXParser parser = factory.newSAXParser();

			UserXmlHandler handler = new UserXmlHandler();
			InputSource source = new InputSource(is);
			source.setEncoding(encode);
			parser.parse(source, handler);
			
			user = handler.getUser();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null when the stream is null, parsing failed, or no <user> element ended.
		return user;
	}

	public class UserXmlHandler extends DefaultHandler {

		/**
		 * users and auths are created fresh in startDocument, but the url and tag lists below are
		 * created once with the handler, so every user finished by one handler gets the same list
		 * instances.
		 */
		public List users = null;

		public UserModel currentUser;
		public List insiteUrls = new ArrayList();
		public List forbiddenUrls = new ArrayList();
		public List locTags = new ArrayList();
		public List auths = null;
		public AuthModel currentAuth;

		public String currentElement = null;
		public boolean readingText = false;
		public StringBuffer textBuffer = null;

		public UserModel getUser() {
			if (users != null && users.size() > 0) {
				return (UserModel) users.get(0);
			} else {
				return null;
			}

		}

		/**
		 * 不加载外部实体
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every entity lookup is answered with an empty reader, so such references contribute
			// no text.
			return new InputSource(new StringReader(""));
		}

		/** 
		 * Receive notification of the beginning of an element.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Each start tag gets a fresh buffer, so text before a child element is dropped and
			// only the innermost element's text reaches endElement.
			readingText = true;

			if (localName.equals("user")) {
				currentUser = new UserModel();
			} else if (localName.equals("auth")) {
				currentAuth = new AuthModel();
			}

			this.currentElement = localName;
			textBuffer = new StringBuffer();

		}

		/** 
		 * Receive notification of the start of a document.
		 */
		@Override
		public void startDocument() {
			users = new ArrayList();
			auths = new ArrayList();
		}

		/** 
		 * Receive notification of the end of an element.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) {
			readingText = false;

			// Containers are handled before the text step: closing </auth> files the auth and
			// clears currentAuth, and closing </user> attaches the collected lists and files the
			// user.
			if (localName.equals("auth")) {
				auths.add(currentAuth);

				currentAuth = null;
			}

			if (localName.equals("user")) {
				currentUser.setInsiteurl(insiteUrls);
				currentUser.setForbiddenurl(forbiddenUrls);
				currentUser.setLoctag(locTags);
				currentUser.setAuthList(auths);

				users.add(currentUser);
				currentUser = null;
			}

			// After a leaf's end tag currentElement is null, so the end tags of containers such as
			// <auth> and <user> stop here once their object is filed.
			if (currentElement == null) {
				return;
			}

			String value = textBuffer.toString();

			// Elements outside a <user> are ignored. Example:
			// <user><id>5</id><auth><id>7</id></auth></user> sets the user's id to 5 and the
			// auth's id to 7, because currentAuth is non-null only between <auth> and </auth>.
			if (currentUser != null) {
				if (currentAuth == null) {

					if (currentElement.equals("result")) {
						currentUser.setResult(value);
					} else if (currentElement.equals("major")) {
						currentUser.setMajor(value);
					} else if (currentElement.equals("minor")) {
						currentUser.setMinor(value);
					} else if (currentElement.equals("revision")) {
						currentUser.setRevision(value);
					} else if (currentElement.equals("showzpk")) {
						currentUser.setShowzpk(value);
					} else if (currentElement.equals("show400")) {
						currentUser.setShow400(value);
					} else if (currentElement.equals("insiteurl")) {
						// Repeated elements append, so several insiteurl entries become several
						// list items.
						insiteUrls.add(value);
					} else if (currentElement.equals("forbiddenurl")) {
						forbiddenUrls.add(value);
					} else if (currentElement.equals("loctag")) {
						locTags.add(value);
					} else if (currentElement.equals("id")) {
						currentUser.setId(value);
					} else if (currentElement.equals("uid")) {
						currentUser.setUid(value);
					} else if (currentElement.equals("name")) {
						currentUser.setName(value);
					} else if (currentElement.equals("dobyear")) {
						currentUser.setDobyear(value);
					} else if (currentElement.equals("dobmonth")) {
						currentUser.setDobmonth(value);
					} else if (currentElement.equals("gender")) {
						currentUser.setGender(value);
					} else if (currentElement.equals("countrycode")) {
						currentUser.setCountrycode(value);
					} else if (currentElement.equals("provinceid")) {
						currentUser.setProvinceid(value);
					} else if (currentElement.equals("cityid")) {
						currentUser.setCityid(value);
					} else if (currentElement.equals("intro")) {
						currentUser.setIntro(value);
					} else if (currentElement.equals("shenfen")) {
						currentUser.setShenfen(value);
					} else if (currentElement.equals("income")) {
						currentUser.setIncome(value);
					} else if (currentElement.equals("education")) {
						currentUser.setEducation(value);
					} else if (currentElement.equals("industry")) {
						currentUser.setIndustry(value);
					} else if (currentElement.equals("paypal_id")) {
						currentUser.setPaypal_id(value);
					} else if (currentElement.equals("completeness")) {
						currentUser.setCompleteness(value);
					} else if (currentElement
							.equals("zhongchuankeyword2triggerwebview")) {
						currentUser
								.setZhongchuankeyword2triggerwebview(value);
					} else if (currentElement
							.equals("zhongchuanwhichserver2getsharelink")) {
						currentUser
								.setZhongchuanwhichserver2getsharelink(value);
					}
				} else {
					if (currentElement.equals("id")) {
						currentAuth.setId(value);
					} else if (currentElement.equals("pvd")) {
						currentAuth.setPvd(value);
					} else if (currentElement.equals("pvdtitle")) {
						currentAuth.setPvdtitle(value);
					} else if (currentElement.equals("pvdid")) {
						currentAuth.setPvdid(value);
					} else if (currentElement.equals("pvduid")) {
						currentAuth.setPvduid(value);
					} else if (currentElement.equals("pvdname")) {
						currentAuth.setPvdname(value);
					}
				}
			} // if (currentUser != null)
			currentElement = null;
		}

		/** 
		 * Receive notification of character data.
		 */
		@Override
		public void characters(char ch[], int start, int length) {
			// readingText turns false at any end tag, so whitespace between sibling elements is
			// not collected.
			if (!readingText) {
				return;
			}
			textBuffer.append(ch, start, length);
		}
	}
}
