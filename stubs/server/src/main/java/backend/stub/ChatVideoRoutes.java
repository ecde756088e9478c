/*
 * Backend stand-in: a chat video's preview and streaming address (RequestUtility.sendGetVideoThumbnailUrlRequest,
 * request 270, read by HttpResponseHandler.handlemsgVideoThumbnail: data.preview_medium, data.mobile_streaming_url).
 * The stand-in makes no thumbnails, so the preview is the generic video icon's path; the stream is the upload itself.
 */
package backend.stub;

final class ChatVideoRoutes {

    private ChatVideoRoutes() {
    }

    static void register(Api api, State st) {
        api.add("GET", "/api/files/([^/]+)/video_thumbnail\\.json", true, r -> {
            synchronized (st) {
                State.Upload u = st.uploads.get(r.m[1]);
                if (u == null || !u.contentType.startsWith("video/")) return Api.error(404, "NOT_FOUND", "No such video");
                return Api.ok(Json.obj("preview_medium", st.baseUrl() + "/file_type_icons/video.png", "mobile_streaming_url", st.uploadUrl(u)));
            }
        });
    }
}
