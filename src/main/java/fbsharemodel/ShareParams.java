/*
 * The base share model: content URL, people, place, page, ref and hashtag, which every share
 * subclass inherits.
 */
package fbsharemodel;

import com.lt.plugin.IPluginModel;

import java.util.List;

/**
 * Fields common to every share content.
 */
public class ShareParams implements IPluginModel {
    public String contentUrl;
    public List<String> peopleIds;
    public String placeId;
    public String pageId;
    public String ref;
    public String hashtag;
}
