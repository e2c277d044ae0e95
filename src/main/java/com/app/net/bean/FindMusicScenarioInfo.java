/*
 * Parcelable holder for a scenario's id, name and photo address, all strings. writeToParcel writes
 * the three in declaration order. CREATOR rebuilds an instance through the private Parcel
 * constructor, which reads them back in the same order. Null values survive the round trip as
 * null.
 */
package com.app.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 寻找音乐中 uinfo数据
 * 
 * 
 */
public class FindMusicScenarioInfo implements Parcelable {

	/**
	 * 场景ID
	 */
	private String scenarioid;
	/**
	 * 场景名字
	 */
	private String scenarioname;

	/**
	 * 场景图片地址
	 */
	private String scenariophoto;

	/**
	 * Leaves all three fields null, for callers that fill them through setters.
	 */
	public FindMusicScenarioInfo() {
		super();
	}

	public FindMusicScenarioInfo(String scenarioid, String scenarioname,
			String scenariophoto) {
		super();
		this.scenarioid = scenarioid;
		this.scenarioname = scenarioname;
		this.scenariophoto = scenariophoto;
	}

	public String getScenarioid() {
		return scenarioid;
	}

	public void setScenarioid(String scenarioid) {
		this.scenarioid = scenarioid;
	}

	public String getScenarioname() {
		return scenarioname;
	}

	public void setScenarioname(String scenarioname) {
		this.scenarioname = scenarioname;
	}

	public String getScenariophoto() {
		return scenariophoto;
	}

	public void setScenariophoto(String scenariophoto) {
		this.scenariophoto = scenariophoto;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the reads in the private Parcel constructor, because strings are
		// matched by position, not by name.
		out.writeString(scenarioid);
		out.writeString(scenarioname);
		out.writeString(scenariophoto);
	}

	/**
	 * Android finds this field by name when unparceling. newArray returns an array of nulls of the
	 * given size.
	 */
	public static final Parcelable.Creator<FindMusicScenarioInfo> CREATOR = new Parcelable.Creator<FindMusicScenarioInfo>() {
		public FindMusicScenarioInfo createFromParcel(Parcel in) {
			return new FindMusicScenarioInfo(in);
		}

		public FindMusicScenarioInfo[] newArray(int size) {
			return new FindMusicScenarioInfo[size];
		}
	};

	private FindMusicScenarioInfo(Parcel in) {
		scenarioid = in.readString();
		scenarioname = in.readString();
		scenariophoto = in.readString();
	}

	@Override
	public String toString() {
		return "FindMusicScenarioInfo [scenarioid=" + scenarioid
				+ ", scenarioname=" + scenarioname + ", scenariophoto="
				+ scenariophoto + "]";
	}
	
}
