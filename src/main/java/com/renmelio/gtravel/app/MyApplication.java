/*
 * Keeps app-wide state in memory on the Application object: current coordinates, city and country,
 * the login fields, the selected route's id, title, description and detail, several lists of
 * string maps, and callback objects that screens register. Every value is a plain field, reached
 * either directly or through its getter and setter, with no checks, copying or persistence. Any
 * code holding this Application instance shares one copy of each value, so whatever one caller
 * sets is what any later caller reads, for as long as the process lives.
 */
package com.renmelio.gtravel.app;

import android.app.Application;

import com.renmelio.gtravel.activity.Activity_Around;
import com.renmelio.gtravel.activity.Main_Activity;
import com.renmelio.gtravel.interfaces.LoginCallback;
import com.renmelio.gtravel.interfaces.StartLoginCallback;

import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Empty until setDo_url runs; getDo_url returns whatever was last stored, unchecked.
	 */
	String Do_url = "";
	/**
	 * Latitude and longitude both start at 0.0, so a reader cannot tell an unset position from a
	 * real fix at 0,0 without other state.
	 */
	double lat = 0.0;// 纬度
	double lon = 0.0;// 经度
	String city_id = "";// 城市id
	//登录
	public String user_id = "";
	public String nick_name = "";
	public String head_url = "";
	/**
	 * Each list field stays null until its setter runs, so these getters may return null and
	 * callers must check before iterating.
	 */
	List<Map<String,String>> been_peoples;
	List<Map<String, String>> hot_cities;
	List<Map<String, String>> list_been;
	List<Map<String, String>> hot_towns;
	List<Map<String, String>> list_tags;
	List<Map<String, String>> list_filter;
	
	//推荐路线
	List<Map<String, String>> hot_line;
	//路线行程信息
	public String line_id = "";
	public String line_title = "";
	public String line_description = "";
	public String line_detail = "";
	
	public Activity_Around.WebCollects collect = null;
	
	public String getDo_url() {
		return Do_url;
	}

	public void setDo_url(String do_url) {
		Do_url = do_url;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	 
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
	
	
	public String getLine_id() {
		return line_id;
	}

	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}

	public String getLine_title() {
		return line_title;
	}

	public void setLine_title(String line_title) {
		this.line_title = line_title;
	}

	public String getLine_description() {
		return line_description;
	}

	public void setLine_description(String line_description) {
		this.line_description = line_description;
	}

	public String getLine_detail() {
		return line_detail;
	}

	public void setLine_detail(String line_detail) {
		this.line_detail = line_detail;
	}

	public List<Map<String, String>> getBeen_peoples() {
		return been_peoples;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes made through either reference
	 * are seen by every reader.
	 */
	public void setBeen_peoples(List<Map<String, String>> been_peoples) {
		this.been_peoples = been_peoples;
	}

	public List<Map<String, String>> getHot_cities() {
		return hot_cities;
	}

	public void setHot_cities(List<Map<String, String>> hot_cities) {
		this.hot_cities = hot_cities;
	}

	
	public List<Map<String, String>> getHot_towns() {
		return hot_towns;
	}

	public void setHot_towns(List<Map<String, String>> hot_towns) {
		this.hot_towns = hot_towns;
	}

	/**
	 * Only calls super; all state comes from the field initializers.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Holds one callback at a time: each set replaces the previous one, and the getter returns
	 * null until the first set.
	 */
	public LoginCallback cInterface;
	public void setLoginInterface(LoginCallback i){
		cInterface = i;
	} 
	public LoginCallback getLoginInterface(){
		return cInterface;
	}
	
	public StartLoginCallback sLoginInterface;
	public void setStartLoginInterface(StartLoginCallback i){
		sLoginInterface = i;
	} 
	public StartLoginCallback getStartLoginInterface(){
		return sLoginInterface;
	}
	
	/**
	 * Public like the other callback fields, so it can be read or replaced directly as well as
	 * through its accessors.
	 */
	public Main_Activity.DeletePersonLine deLine;
	public Main_Activity.DeletePersonLine getDeLine() {
		return deLine;
	}

	public void setDeLine(Main_Activity.DeletePersonLine deLine) {
		this.deLine = deLine;
	}
	
	
	public Activity_Around.WebCollects getCollect() {
		return collect;
	}

	public void setCollect(Activity_Around.WebCollects collect) {
		this.collect = collect;
	}

	public List<Map<String, String>> getHot_line() {
		return hot_line;
	}

	public void setHot_line(List<Map<String, String>> hot_line) {
		this.hot_line = hot_line;
	}

	public List<Map<String, String>> getList_tags() {
		return list_tags;
	}

	public void setList_tags(List<Map<String, String>> list_tags) {
		this.list_tags = list_tags;
	}

	public List<Map<String, String>> getList_filter() {
		return list_filter;
	}

	public void setList_filter(List<Map<String, String>> list_filter) {
		this.list_filter = list_filter;
	}

	public List<Map<String, String>> getList_been() {
		return list_been;
	}

	public void setList_been(List<Map<String, String>> list_been) {
		this.list_been = list_been;
	}

	/**
	 * Declared apart from the other location fields but behave the same: empty strings until their
	 * setters run.
	 */
	String country_name = "";
	String city_name = "";
	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
