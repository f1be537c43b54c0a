/*
 * Adapts a ring list result to the file cache: write and read route FileCache's untyped calls to
 * saveList and loadList. Saving serializes the list as one XML document, a list element holding
 * one ring element per item, built in memory and written to cacheDir plus fileName in a single
 * call. Loading hands that same file to RingListLoader.parseRingList.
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

class RingListCache extends FileCache
{

    RingListCache()
    {
    }

    RingListCache(String fileName)
    {
        super(fileName);
    }
    
    /**
     * The cast means any object other than a RingListResult throws ClassCastException here instead
     * of being saved.
     */
    @Override
    public void write(Object obj)
    {
    	saveList((RingListResult)obj);
    }
    
    @Override
    public Object read()
    {
    	return loadList();
    }

    /**
     * Returns null when the file does not exist or the parser throws
     * ArrayIndexOutOfBoundsException; result is still null on that second path.
     */
    public RingListResult loadList()
    {
        RingListResult result = null;
        RingListResult parsed;
        try
        {
            parsed = RingListLoader.parseRingList(new FileInputStream(cacheDir + fileName));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return result;
        }
        result = parsed;
        return result;
    }

    /**
     * The list element's num attribute is the item count, e.g. 3 for three rings, alongside
     * hasmore, area and baseurl from the result.
     */
    public void saveList(RingListResult result)
    {
        ArrayList<RingData> rings = result.items;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            // Nothing touches the file until writeTextFile at the end, so an exception thrown
            // while serializing leaves the previous cache file as it was.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "list");
            serializer.attribute("", "num", String.valueOf(rings.size()));
            serializer.attribute("", "hasmore", String.valueOf(result.hasMore));
            serializer.attribute("", "area", String.valueOf(result.area));
            serializer.attribute("", "baseurl", result.baseUrl);
            int i = 0;
            while (i < rings.size()) 
            {
                RingData ring = rings.get(i);
                serializer.startTag("", "ring");
                serializer.attribute("", "name", ring.name);
                serializer.attribute("", "artist", ring.artist);
                serializer.attribute("", "duration", String.valueOf(ring.duration));
                serializer.attribute("", "score", String.valueOf(ring.score));
                serializer.attribute("", "playcnt", String.valueOf(ring.playCount));
                serializer.attribute("", "rid", ring.rid);
                // The album field is stored under the bdurl attribute; the names used here are
                // what parseRingList receives when loadList reads the file back.
                serializer.attribute("", "bdurl", ring.album);
                serializer.attribute("", "hbr", String.valueOf(ring.mp3Bitrate));
                serializer.attribute("", "hurl", ring.mp3Path);
                serializer.attribute("", "lbr", String.valueOf(ring.aacBitrate));
                serializer.attribute("", "lurl", ring.aacPath);
                serializer.attribute("", "mp3br", String.valueOf(ring.ringBitrate));
                serializer.attribute("", "mp3url", ring.ringPath);
                // isnew is written only when nonzero, so a ring with isNew 0 has no isnew
                // attribute at all.
                if (ring.isNew != 0)
                    serializer.attribute("", "isnew", String.valueOf(ring.isNew));
                serializer.attribute("", "cid", ring.cailingId);
                serializer.attribute("", "valid", ring.validDate);
                serializer.attribute("", "hasmedia", String.valueOf(ring.hasMedia));
                serializer.attribute("", "singerId", ring.singerId);
                serializer.attribute("", "price", String.valueOf(ring.price));
                serializer.endTag("", "ring");
                i++;
            }
            serializer.endTag("", "list");
            serializer.endDocument();
            FileUtils.writeTextFile(cacheDir + fileName, writer.toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
