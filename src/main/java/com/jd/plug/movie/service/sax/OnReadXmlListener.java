package com.jd.plug.movie.service.sax;

/**
 * Receives the elements of a reply from BaseHandler, by tag name.
 */
public interface OnReadXmlListener {

    void startElement(String tag);

    void endElement(String tag);

    /**
     * The element's own text, reported once the element closes, just before endElement.
     */
    void characters(String tag, String value);
}
