/*
 * Turns an XML document into one UserModel with a streaming SAX parse. readXML configures the
 * parser, feeds the stream through XMLContentHandler, returns the handler's first completed user
 * and closes the stream on every path past the null check. The handler tracks the open user and
 * auth objects, the name of the last opened element and a text buffer. When an element closes, its
 * buffered text goes into the field its name selects: on the auth object while one is open, on the
 * user otherwise.
 */
package com.ht.weidiaocha.utils;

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
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseXMLBySAXUtils {

    private static final String TAG = "parseXML";
    private static ParseXMLBySAXUtils saxUtils;

    /**
     * Creates one shared instance on first use. The class has no per-parse fields, because each
     * readXML call builds its own handler.
     */
    public static ParseXMLBySAXUtils getInstance() {
        if (saxUtils == null) {
            saxUtils = new ParseXMLBySAXUtils();
        }
        return saxUtils;
    }

    public UserModel readXML(InputStream inputStream, String encoding){
        if(inputStream == null){
            return null;
        }
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // the handler reads localName, which only a namespace-aware parser fills
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLContentHandler contentHandler = new XMLContentHandler();
            InputSource inputSource = new InputSource(inputStream);
            // Tells the parser which encoding to read the bytes with. Any setup or parse error is
            // printed and readXML returns null.
            inputSource.setEncoding(encoding);
            saxParser.parse(inputSource, contentHandler);
            return contentHandler.getUser();
        }  catch (Exception e) {
            e.printStackTrace();

        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private class XMLContentHandler extends DefaultHandler{ //继承DefaultHandler类

        /**
         * Every completed user element is collected here, but getUser returns only the first one.
         */
        private List<UserModel> users = null;
        /**
         * These three lists are created once per handler and handed to each user at its closing
         * tag. Text from every insiteurl, forbiddenurl and loctag element in the document
         * therefore builds up in the same lists.
         */
        private List<String> insiteurlList = new ArrayList<>();
        private List<String> forbiddenurl = new ArrayList<>();
        private List<String> loctag = new ArrayList<>();
        /**
         * Created by startDocument and given to each user at its closing tag, so auth elements
         * from anywhere in the document end up in this one list.
         */
        private List<AuthModel> auths = null;
        private String tagName = null;//存储节点标签名称
        private UserModel currentUser = null;//存储一个节点中的结果
        private AuthModel currentAuth = null;//存储一个节点中的结果
        // boolean变量，判断是否在获取节点之间的内容，比如：<name>姓名</name>
        // 可以获取姓名两字，这里判断是要排除对空格和换行的处理
        private boolean flag = false;
        private StringBuffer sb = null;

        public UserModel getUser() {
            if(users != null && users.size() > 0){
                return users.get(0);
            }
            return null;
        }

        // 不加载外部实体
        @Override public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
            // Any external entity the document refers to resolves to empty text, so nothing
            // outside the given stream is read.
            return new InputSource(new StringReader(""));
        }

        //开始文档
        @Override public void startDocument() throws SAXException {
            users = new ArrayList<>();
            auths = new ArrayList<>();
        }

        //开始节点
        @Override public void startElement(String uri, String localName, String qName,
                                           Attributes attributes) throws SAXException {
            // Turning the flag on here and off in endElement keeps text only between a start tag
            // and the next end tag, so whitespace after a child closes and before its parent
            // closes is ignored. The buffer is also reset at every start tag, so only the
            // innermost element's text reaches endElement.
            flag = true;
            // A new user or auth object is created at its start tag and finished at its end tag.
            // The fields read in between are routed by which of the two is non-null.
            if(localName.equals("user")){
                currentUser = new UserModel();
            }else if(localName.equals("auth")){
                currentAuth = new AuthModel();
            }
            //得到节点标签名称
            this.tagName = localName;
            //new一个StringBuffer对象
            sb = new StringBuffer();
        }

        @Override public void characters(char[] ch, int start, int length) throws SAXException {
            if(!flag){
                return;
            }
            sb.append(ch, start, length);
        }

        //结束节点
        @Override public void endElement(String uri, String localName, String qName) throws SAXException {
            flag = false;
            // The auth and user objects are stored and cleared before the field dispatch below, so
            // text placed directly inside an auth or user element is never assigned.
            if(localName.equals("auth")){
                auths.add(currentAuth);
                currentAuth = null;
            }
            if(localName.equals("user")){
                currentUser.setInsiteurl(insiteurlList);
                currentUser.setForbiddenurl(forbiddenurl);
                currentUser.setLoctag(loctag);
                currentUser.setAuthList(auths);
                users.add(currentUser);//节点结束将currentUser加入集合中
                currentUser = null;
            }
            // tagName is cleared after each dispatch, so a parent's end tag that follows a child's
            // end tag finds null and stores nothing. For user, then name holding A, then the
            // closing tags, only "A" is stored, in name.
            if(tagName == null){
                return;
            }
            String str = sb.toString();
            // Text is stored only while a user is open, so elements outside any user are ignored.
            // Inside an auth, id and the pvd fields go to the auth, while an id outside an auth
            // goes to the user.
            if(currentUser != null){
                if(currentAuth != null){
                    if(tagName.equals("id")){
                        currentAuth.setId(str);
                    }else if(tagName.equals("pvd")){
                        currentAuth.setPvd(str);
                    }else if(tagName.equals("pvdtitle")){
                        currentAuth.setPvdtitle(str);
                    }else if(tagName.equals("pvdid")){
                        currentAuth.setPvdid(str);
                    }else if(tagName.equals("pvduid")){
                        currentAuth.setPvduid(str);
                    }else if(tagName.equals("pvdname")){
                        currentAuth.setPvdname(str);
                    }
                }else {
                    if(tagName.equals("result")){
                        currentUser.setResult(str);
                    }else if(tagName.equals("major")){
                        currentUser.setMajor(str);
                    }else if(tagName.equals("minor")){
                        currentUser.setMinor(str);
                    }else if(tagName.equals("revision")){
                        currentUser.setRevision(str);
                    }else if(tagName.equals("showzpk")){
                        currentUser.setShowzpk(str);
                    }else if(tagName.equals("show400")){
                        currentUser.setShow400(str);
                    }else if(tagName.equals("insiteurl")){
                        // Repeated list elements append rather than replace: two insiteurl
                        // elements holding a and b give [a, b].
                        insiteurlList.add(str);
                    }else if(tagName.equals("forbiddenurl")){
                        forbiddenurl.add(str);
                    }else if(tagName.equals("loctag")){
                        loctag.add(str);
                    }else if(tagName.equals("id")){
                        currentUser.setId(str);
                    }else if(tagName.equals("uid")){
                        currentUser.setUid(str);
                    }else if(tagName.equals("name")){
                        currentUser.setName(str);
                    }else if(tagName.equals("dobyear")){
                        currentUser.setDobyear(str);
                    }else if(tagName.equals("dobmonth")){
                        currentUser.setDobmonth(str);
                    }else if(tagName.equals("gender")){
                        currentUser.setGender(str);
                    }else if(tagName.equals("countrycode")){
                        currentUser.setCountrycode(str);
                    }else if(tagName.equals("provinceid")){
                        currentUser.setProvinceid(str);
                    }else if(tagName.equals("cityid")){
                        currentUser.setCityid(str);
                    }else if(tagName.equals("intro")){
                        currentUser.setIntro(str);
                    }else if(tagName.equals("shenfen")){
                        currentUser.setShenfen(str);
                    }else if(tagName.equals("income")){
                        currentUser.setIncome(str);
                    }else if(tagName.equals("education")){
                        currentUser.setEducation(str);
                    }else if(tagName.equals("industry")){
                        currentUser.setIndustry(str);
                    }else if(tagName.equals("paypal_id")){
                        currentUser.setPaypal_id(str);
                    }else if(tagName.equals("completeness")){
                        currentUser.setCompleteness(str);
                    }else if(tagName.equals("zhongchuankeyword2triggerwebview")){
                        currentUser.setZhongchuankeyword2triggerwebview(str);
                    }else if(tagName.equals("zhongchuanwhichserver2getsharelink")){
                        currentUser.setZhongchuanwhichserver2getsharelink(str);
                    }
                }
            }
            tagName = null;
        }
    }
}
