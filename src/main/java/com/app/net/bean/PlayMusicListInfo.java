/*
 * Plain holder for one playlist record: eleven string fields with getters and setters, and no
 * parceling. The fields are filled either by the eleven-argument constructor or by the empty
 * constructor followed by setters. No value is checked or converted. Field declarations and
 * accessors are interleaved, so usephoto and userid sit apart from the other fields in the source.
 */
package com.app.net.bean;

/**
 * 播放列表bean
 *
 */
public class PlayMusicListInfo {
    private String browse_num;
    private String complaints;
    private String describe;
    private String love;
    private String name;
    private String nickname;
    /**
     * Its getter and setter follow right below. In the constructor it comes between nickname and
     * playlistid.
     */
    private String usephoto;

    public String getUsephoto() {
        return usephoto;
    }

    public void setUsephoto(String usephoto) {
        this.usephoto = usephoto;
    }

    private String playlistid;
    private String playlistphoto;
    private String scenarioid;

    public void setBrowse_num(String browse_num) {
        this.browse_num = browse_num;
    }

    public void setComplaints(String complaints) {
        this.complaints = complaints;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPlaylistid(String playlistid) {
        this.playlistid = playlistid;
    }

    public void setPlaylistphoto(String playlistphoto) {
        this.playlistphoto = playlistphoto;
    }

    public void setScenarioid(String scenarioid) {
        this.scenarioid = scenarioid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Declared after its setter, which Java allows because members can refer to fields declared
     * later in the class body.
     */
    private String userid;

    /**
     * Leaves every field null, for callers that fill it through setters.
     */
    public PlayMusicListInfo() {
    }

    public String getBrowse_num() {
        return browse_num;
    }

    /**
     * Parameter order is browse_num, complaints, describe, love, name, nickname, usephoto,
     * playlistid, playlistphoto, scenarioid, userid. All are Strings, so a swapped pair still
     * compiles and lands in the wrong fields.
     */
    public PlayMusicListInfo(String browse_num, String complaints, String describe,
                             String love, String name, String nickname, String usephoto,
                             String playlistid, String playlistphoto, String scenarioid,
                             String userid) {
        this.browse_num = browse_num;
        this.complaints = complaints;
        this.describe = describe;
        this.love = love;
        this.name = name;
        this.nickname = nickname;
        this.usephoto = usephoto;
        this.playlistid = playlistid;
        this.playlistphoto = playlistphoto;
        this.scenarioid = scenarioid;
        this.userid = userid;
    }

    public String getComplaints() {
        return complaints;
    }

    public String getDescribe() {
        return describe;
    }

    public String getLove() {
        return love;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlaylistid() {
        return playlistid;
    }

    public String getPlaylistphoto() {
        return playlistphoto;
    }

    public String getScenarioid() {
        return scenarioid;
    }

    public String getUserid() {
        return userid;
    }

    @Override
    public String toString() {
        // Omits usephoto and prints the other ten fields in declaration order.
        return "PlayMusicListInfo [browse_num=" + browse_num + ", complaints="
                + complaints + ", describe=" + describe + ", love=" + love
                + ", name=" + name + ", nickname=" + nickname + ", playlistid="
                + playlistid + ", playlistphoto=" + playlistphoto
                + ", scenarioid=" + scenarioid + ", userid=" + userid + "]";
    }

}
