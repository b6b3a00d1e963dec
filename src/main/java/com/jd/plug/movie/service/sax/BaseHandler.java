package com.jd.plug.movie.service.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each element to the listener as start, then its text, then end. The text of an element
 * is only what sits directly between its own tags, so a leaf's text arrives before its parent
 * ends and a parent never repeats its children's text.
 */
public class BaseHandler extends DefaultHandler {

    private OnReadXmlListener onReadXmlListener;
    // Text collected for each open element, innermost last.
    private List<StringBuilder> texts = new ArrayList<StringBuilder>();

    public void setOnReadXmlListener(OnReadXmlListener onReadXmlListener) {
        this.onReadXmlListener = onReadXmlListener;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        texts.add(new StringBuilder());
        onReadXmlListener.startElement(tagName(localName, qName));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may deliver one text in several pieces.
        if (!texts.isEmpty())
            texts.get(texts.size() - 1).append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = tagName(localName, qName);
        String value = texts.remove(texts.size() - 1).toString();
        onReadXmlListener.characters(tag, value);
        onReadXmlListener.endElement(tag);
    }

    /**
     * A parser without namespace support leaves localName empty.
     */
    private String tagName(String localName, String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }
}
