// Stand-in for NewPipeExtractor's StreamInfo (not served). getInfo reads the watch page through
// NewPipe's Downloader and takes the streams from the page's "ytInitialPlayerResponse" JSON:
// streamingData.formats[] (url, qualityLabel, mimeType) and the caption tracks (baseUrl, languageCode).
package org.schabi.newpipe.extractor.stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class StreamInfo {
    private final List<VideoStream> videoStreams = new ArrayList<>();
    private final List<SubtitlesStream> subtitles = new ArrayList<>();

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        // The service is ignored and the page is scraped directly, unlike NewPipeExtractor, which
        // uses the service's stream extractor.
        Response response = NewPipe.getDownloader().get(url);
        String body = response.responseBody();
        int at = body == null ? -1 : body.indexOf("ytInitialPlayerResponse");
        int start = at < 0 ? -1 : body.indexOf('{', at);
        if (response.responseCode() != 200 || start < 0) {
            throw new ExtractionException("No player response in " + url + " (" + response.responseCode() + ")");
        }
        JsonReader reader = new JsonReader(new StringReader(body.substring(start)));
        reader.setLenient(true);
        JsonObject player = JsonParser.parseReader(reader).getAsJsonObject();
        StreamInfo info = new StreamInfo();
        for (JsonElement e : array(player, "streamingData", "formats")) {
            JsonObject f = e.getAsJsonObject();
            String mime = f.has("mimeType") ? f.get("mimeType").getAsString() : "";
            MediaFormat format = mime.startsWith("video/webm") ? MediaFormat.WEBM
                    : mime.startsWith("video/3gpp") ? MediaFormat.v3GPP : MediaFormat.MPEG_4;
            // A format without a url field throws NullPointerException here; NewPipeExtractor
            // deciphers such formats.
            info.videoStreams.add(new VideoStream(f.get("url").getAsString(), format,
                    f.has("qualityLabel") ? f.get("qualityLabel").getAsString() : ""));
        }
        for (JsonElement e : array(player, "captions", "playerCaptionsTracklistRenderer", "captionTracks")) {
            JsonObject c = e.getAsJsonObject();
            // One VTT-marked entry per track with the bare baseUrl; NewPipeExtractor adds one per
            // subtitle format with a fmt parameter.
            info.subtitles.add(new SubtitlesStream(c.get("baseUrl").getAsString(), MediaFormat.VTT,
                    c.has("languageCode") ? c.get("languageCode").getAsString() : ""));
        }
        return info;
    }

    private static JsonArray array(JsonObject root, String... path) {
        JsonObject o = root;
        for (int i = 0; i < path.length - 1; i++) {
            if (o == null || !o.has(path[i])) return new JsonArray();
            o = o.getAsJsonObject(path[i]);
        }
        return o != null && o.has(path[path.length - 1]) ? o.getAsJsonArray(path[path.length - 1]) : new JsonArray();
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<SubtitlesStream> getSubtitles() {
        return subtitles;
    }
}
