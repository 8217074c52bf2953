/*
 * Audio track value used with Android Parcel. It is built through ofData from an audio list entry
 * or from one voice of an article, and is written to and rebuilt from a Parcel field by field. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: four
 * strings, then articleId, audioId and magId.
 */
package com.almelia.news.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Music implements Parcelable {

    public String audioPath;
    public String articleTitle;
    public String coverUrl;
    public String cover;
    public int articleId;
    public int audioId;
    public int magId;


    public Music() {
    }

    public Music(String audioPath, String articleTitle, String coverUrl, String cover, int articleId, int audioId, int magId) {
        this.audioPath = audioPath;
        this.articleTitle = articleTitle;
        this.coverUrl = coverUrl;
        this.cover = cover;
        this.articleId = articleId;
        this.audioId = audioId;
        this.magId = magId;
    }

    /**
     * Copies from an audio list entry; the entry's own id becomes audioId.
     */
    public static Music ofData(ArticleAudioList.ArticleAudiosBean bean) {
        return new Music(bean.audioUrl, bean.articleTitle, bean.coverUrl, bean.cover, bean.articleId, bean.id, bean.magId);
    }

    /**
     * Picks the voice at index from articleAudioVoiceList and falls back to the first voice when
     * index is past the end. With 2 voices, index 1 uses entry 1, while index 2 gives 2 < 3 and
     * uses entry 0. The list must hold at least one voice.
     */
    public static Music ofData(ArticleAudioVoice bean, int index) {
        if (bean.articleAudioVoiceList.size() < index+1){
            return new Music(bean.articleAudioVoiceList.get(0).audioUrl, bean.articleTitle, bean.coverUrl, bean.cover, bean.articleId, bean.articleAudioVoiceList.get(0).id, bean.magId);
        }
        return new Music(bean.articleAudioVoiceList.get(index).audioUrl, bean.articleTitle, bean.coverUrl, bean.cover, bean.articleId, bean.articleAudioVoiceList.get(index).id, bean.magId);
    }

    @Override
    public String toString() {
        return "Music{" +
                "audioPath='" + audioPath + '\'' +
                ", articleTitle='" + articleTitle + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", cover='" + cover + '\'' +
                ", articleId=" + articleId +
                ", audioId=" + audioId +
                ", magId=" + magId +
                '}';
    }

    protected Music(Parcel in) {
        audioPath = in.readString();
        articleTitle = in.readString();
        coverUrl = in.readString();
        cover = in.readString();
        articleId = in.readInt();
        audioId = in.readInt();
        magId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.audioPath);
        dest.writeString(this.articleTitle);
        dest.writeString(this.coverUrl);
        dest.writeString(this.cover);
        dest.writeInt(this.articleId);
        dest.writeInt(this.audioId);
        dest.writeInt(this.magId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Music objects from a Parcel;
     * newArray sizes the arrays used for typed array reads.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
