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

    RingListCache(String s)
    {
        super(s);
    }
    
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

    public RingListResult loadList()
    {
        RingListResult ringlistresult = null;
        RingListResult ringlistresult1;
        try
        {
            ringlistresult1 = RingListLoader.parseRingList(new FileInputStream((new StringBuilder()).append(cacheDir).append(fileName).toString()));
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
            return null;
        }
        catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            arrayindexoutofboundsexception.printStackTrace();
            return ringlistresult;
        }
        ringlistresult = ringlistresult1;
        return ringlistresult;
    }

    public void saveList(RingListResult ringlistresult)
    {
        ArrayList<RingData> arraylist = ringlistresult.items;
        XmlSerializer xmlserializer = Xml.newSerializer();
        StringWriter stringwriter = new StringWriter();
        try
        {
            xmlserializer.setOutput(stringwriter);
            xmlserializer.startDocument("UTF-8", Boolean.valueOf(true));
            xmlserializer.startTag("", "list");
            xmlserializer.attribute("", "num", String.valueOf(arraylist.size()));
            xmlserializer.attribute("", "hasmore", String.valueOf(ringlistresult.hasMore));
            xmlserializer.attribute("", "area", String.valueOf(ringlistresult.area));
            xmlserializer.attribute("", "baseurl", ringlistresult.baseUrl);
            int i = 0;
            while (i < arraylist.size()) 
            {
                RingData ringdata = arraylist.get(i);
                xmlserializer.startTag("", "ring");
                xmlserializer.attribute("", "name", ringdata.name);
                xmlserializer.attribute("", "artist", ringdata.artist);
                xmlserializer.attribute("", "duration", String.valueOf(ringdata.duration));
                xmlserializer.attribute("", "score", String.valueOf(ringdata.score));
                xmlserializer.attribute("", "playcnt", String.valueOf(ringdata.playCount));
                xmlserializer.attribute("", "rid", ringdata.rid);
                xmlserializer.attribute("", "bdurl", ringdata.album);
                xmlserializer.attribute("", "hbr", String.valueOf(ringdata.mp3Size));
                xmlserializer.attribute("", "hurl", ringdata.mp3Path);
                xmlserializer.attribute("", "lbr", String.valueOf(ringdata.aacSize));
                xmlserializer.attribute("", "lurl", ringdata.aacPath);
                xmlserializer.attribute("", "mp3br", String.valueOf(ringdata.ringSize));
                xmlserializer.attribute("", "mp3url", ringdata.ringPath);
                if (ringdata.category != 0)
                    xmlserializer.attribute("", "isnew", String.valueOf(ringdata.category));
                xmlserializer.attribute("", "cid", ringdata.tag);
                xmlserializer.attribute("", "valid", ringdata.extra);
                xmlserializer.attribute("", "hasmedia", String.valueOf(ringdata.type));
                xmlserializer.attribute("", "singerId", ringdata.source);
                xmlserializer.attribute("", "price", String.valueOf(ringdata.flag));
                xmlserializer.endTag("", "ring");
                i++;
            }
            xmlserializer.endTag("", "list");
            xmlserializer.endDocument();
            FileUtils.writeTextFile((new StringBuilder()).append(cacheDir).append(fileName).toString(), stringwriter.toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
