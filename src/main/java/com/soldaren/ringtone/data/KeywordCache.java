/*
 * File cache for the keyword list. It writes keywords as XML to cacheDir plus fileName, both
 * inherited from FileCache. It reads them back through HotKeyManager.parseKeywords, so the written
 * format must match what that parser expects: a root element with key children carrying a txt
 * attribute.
 */
package com.soldaren.ringtone.data;

import android.util.Xml;

import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

class KeywordCache extends FileCache {
    @Override
    public void write(Object obj) {
        // The cast is unchecked. Passing anything but an ArrayList of Keyword fails with a
        // ClassCastException here.
        saveKeywords((ArrayList<Keyword>) obj);
    }

    @Override
    public Object read() {
        return loadKeywords();
    }

    KeywordCache() {
        super();
    }

    KeywordCache(String fileName) {
        super(fileName);
    }

    public ArrayList<Keyword> loadKeywords() {
        ArrayList<Keyword> keywords = null;
        try {
            // The path is plain string concatenation, so cacheDir must already end with a
            // separator.
            FileInputStream stream = new FileInputStream(cacheDir + fileName);
            keywords = HotKeyManager.parseKeywords(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return keywords;
    }

    /**
     * A null list is ignored and leaves any existing file untouched. An empty list still writes a
     * root element with num="0".
     */
    public void saveKeywords(ArrayList<Keyword> keywords) {
        if (keywords == null) {
            return;
        }
        final String encoding = "UTF-8";
        final String namespace = "";
        final String rootTag = "root";
        final String countAttr = "num";
        final String keyTag = "key";
        final String textAttr = "txt";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(encoding, true);
            serializer.startTag(namespace, rootTag);
            // The count attribute is written, but parseKeywords never reads it. It counts key
            // elements itself.
            serializer.attribute(namespace, countAttr, String.valueOf(keywords.size()));
            for (int i = 0; i < keywords.size(); i++) {
                Keyword keyword = keywords.get(i);
                serializer.startTag(namespace, keyTag);
                serializer.attribute(namespace, textAttr, keyword.text);
                serializer.endTag(namespace, keyTag);
            }
            serializer.endTag(namespace, rootTag);
            serializer.endDocument();
            // The whole document is built in memory first, so the file is written only once
            // serialization has finished.
            FileUtils.writeTextFile(cacheDir + fileName, writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
