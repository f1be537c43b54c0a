/*
 * File cache for the software list. It serializes SoftwareInfo entries to XML at cacheDir plus
 * fileName and reads them back with SoftwareManager.parseSoftwares. The tags and attributes
 * written here (software, name, pic, url, and the text body) must stay in step with that parser.
 */
package com.soldaren.ringtone.data;

import android.util.Xml;

import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

class SoftwareCache extends FileCache {
    @Override
    public void write(Object obj) {
        // Unchecked cast, so a list of another type fails here with a ClassCastException.
        saveSoftwares((ArrayList<SoftwareInfo>) obj);
    }

    @Override
    public Object read() {
        return loadSoftwares();
    }

    SoftwareCache() {
		super();
	}

	SoftwareCache(String fileName) {
		super(fileName);
	}

	/**
	 * Returns the parsed list, or null if the file is missing or cannot be read or parsed.
	 * loadFromCache uses that null to fall back to the network.
	 */
	public ArrayList<SoftwareInfo> loadSoftwares() {
        ArrayList<SoftwareInfo> softwares = null;
        try {
            FileInputStream stream = new FileInputStream(cacheDir + fileName);
            softwares = SoftwareManager.parseSoftwares(stream);
            // Closing happens only on the normal path. An exception thrown before this line skips
            // the close.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return softwares;
    }

    /**
     * A null list returns early and keeps the old file. Each entry becomes one software element
     * with three attributes and its description as text.
     */
    public void saveSoftwares(ArrayList<SoftwareInfo> softwares) {
        if (softwares == null)
            return;
        final String encoding = "UTF-8";
        final String namespace = "";
        final String rootTag = "root";
        final String softwareTag = "software";
        final String nameAttr = "name";
        final String picAttr = "pic";
        final String urlAttr = "url";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(encoding, true);
            serializer.startTag(namespace, rootTag);
            for (int i = 0; i < softwares.size(); i++) {
                SoftwareInfo software = softwares.get(i);
                serializer.startTag(namespace, softwareTag);
                serializer.attribute(namespace, nameAttr, software.name);
                serializer.attribute(namespace, picAttr, software.pic);
                serializer.attribute(namespace, urlAttr, software.url);
                // The description is written as the element's text, which parseSoftwares reads
                // back as the first child's value. An empty description writes no text node, and
                // the parser then maps the missing child back to "".
                serializer.text(software.description);
                serializer.endTag(namespace, softwareTag);
            }
            serializer.endTag(namespace, rootTag);
            serializer.endDocument();
            FileUtils.writeTextFile(cacheDir + fileName, writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
