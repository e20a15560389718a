/*
 * Holds one HttpRequester outcome: a success code, the HTTP status and the body text. It is
 * Parcelable so it can cross Android process or component boundaries, and toNativeMap passes the
 * status fields to React Native.
 */
package fm.fanfan.podcast.common.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.WritableNativeMap;

public class HttpResponse implements Parcelable {
    private int success; //-1 url的格式问题可能抛异常, 0网络连接可能存在问题, 1 可以通信
    private int httpStatus;  //网络连接通, 返回204或者500等多种状态
    private String content = null;

    public HttpResponse() {

    }

    /**
     * Reads fields in the same order that writeToParcel writes them: success, httpStatus, content.
     * Changing one order without the other breaks unparceling.
     */
    public HttpResponse(Parcel in) {
        success = in.readInt();
        httpStatus = in.readInt();
        content = in.readString();
    }

    /**
     * Only success and status are exported, under the keys "success" and "HTTPStatus". Content is
     * left out.
     */
    public WritableNativeMap toNativeMap(){
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("success", success);
        map.putInt("HTTPStatus", httpStatus);
        return map;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(success);
        parcel.writeInt(httpStatus);
        parcel.writeString(content);
    }

    /**
     * The Android Parcelable contract needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<HttpResponse> CREATOR = new Creator<HttpResponse>() {
        @Override
        public HttpResponse createFromParcel(Parcel parcel) {
            return new HttpResponse(parcel);
        }

        @Override
        public HttpResponse[] newArray(int size) {
            return new HttpResponse[size];
        }
    };
}
