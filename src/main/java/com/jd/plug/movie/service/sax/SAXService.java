package com.jd.plug.movie.service.sax;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SAXService {

    /**
     * Parses the reply text with the handler, whose listener fills the result. Empty or
     * malformed text throws, as the parser finds no document.
     */
    public static void getSerResult(String xml, BaseHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new InputSource(new StringReader(xml)), handler);
    }
}
