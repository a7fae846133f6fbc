/*
 * Describes one entry of a playback menu: an action id, a localized title and an icon resource.
 * Static builders return the entries offered for each device family. Every builder makes a new
 * list with ids from CAPTURE through LOCAL_VIDEO, always starting with capture, talk and listen.
 * Titles are resolved through App.getInstance().getString at call time, so the lists follow the
 * current locale and can only be built once that instance exists. Each action uses the same icon
 * in every builder.
 */
package com.welnonor.smartalarm.entity;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放菜单类
 */
public class PlayMenu implements Serializable{

    //抓拍
    public static final int CAPTURE = 1;
    //对讲
    public static final int TALKING = 2;
    //监听
    public static final int LISTENER = 3;
    //云录像
    public static final int CLOUD_VIDEO = 4;
    //卡录像
    public static final int CARD_VIDEO = 5;
    //本地录像
    public static final int LOCAL_VIDEO = 6;

    /**
     * One of the action constants. Titles differ between builders, so the id, not the title, is
     * what identifies an action across all lists.
     */
    private int id;
    private String title;
    /**
     * A drawable resource id from R.mipmap, not the image itself.
     */
    private int icon;

    public PlayMenu() {
    }

    /**
     * Five entries: capture, talk, listen, cloud record and card record. There is no LOCAL_VIDEO
     * entry.
     */
    public static List<PlayMenu> getEZPlayMenuList(){
        List<PlayMenu> list = new ArrayList<>();
        list.add(new PlayMenu(CAPTURE,App.getInstance().getString(R.string.play_menu_ez_capture), R.mipmap.ic_play_menu_capture));
        list.add(new PlayMenu(TALKING,App.getInstance().getString(R.string.play_menu_ez_talk), R.mipmap.ic_play_menu_talking));
        list.add(new PlayMenu(LISTENER,App.getInstance().getString(R.string.play_menu_ez_listen), R.mipmap.ic_play_menu_listener));
        list.add(new PlayMenu(CLOUD_VIDEO,App.getInstance().getString(R.string.play_menu_ez_cloud_record), R.mipmap.ic_play_menu_cloud));
        list.add(new PlayMenu(CARD_VIDEO,App.getInstance().getString(R.string.play_menu_ez_card_record), R.mipmap.ic_play_menu_card));

        return list;
    }

    /**
     * Three entries only. It reads the hm title strings, so its titles match the first three
     * entries of getHMPlayMenuList.
     */
    public static List<PlayMenu> getDetPlayMenuList(){
        List<PlayMenu> list = new ArrayList<>();
        list.add(new PlayMenu(CAPTURE,App.getInstance().getString(R.string.play_menu_hm_capture), R.mipmap.ic_play_menu_capture));
        list.add(new PlayMenu(TALKING,App.getInstance().getString(R.string.play_menu_hm_talk), R.mipmap.ic_play_menu_talking));
        list.add(new PlayMenu(LISTENER,App.getInstance().getString(R.string.play_menu_hm_listen), R.mipmap.ic_play_menu_listener));

        return list;
    }

    /**
     * Four entries: the three common actions plus CARD_VIDEO, using its own dh strings. There is
     * no cloud or local record entry.
     */
    public static List<PlayMenu> getDHPlayMenuList(){
        List<PlayMenu> list = new ArrayList<>();
        list.add(new PlayMenu(CAPTURE,App.getInstance().getString(R.string.play_menu_dh_capture), R.mipmap.ic_play_menu_capture));
        list.add(new PlayMenu(TALKING,App.getInstance().getString(R.string.play_menu_dh_talk), R.mipmap.ic_play_menu_talking));
        list.add(new PlayMenu(LISTENER,App.getInstance().getString(R.string.play_menu_dh_listen), R.mipmap.ic_play_menu_listener));
        list.add(new PlayMenu(CARD_VIDEO,App.getInstance().getString(R.string.play_menu_dh_card_record), R.mipmap.ic_play_menu_card));

        return list;
    }

    /**
     * Five entries: capture, talk, listen, card record and local record. There is no CLOUD_VIDEO
     * entry.
     */
    public static List<PlayMenu> getHMPlayMenuList(){
        List<PlayMenu> list = new ArrayList<>();
        list.add(new PlayMenu(CAPTURE,App.getInstance().getString(R.string.play_menu_hm_capture), R.mipmap.ic_play_menu_capture));
        list.add(new PlayMenu(TALKING,App.getInstance().getString(R.string.play_menu_hm_talk), R.mipmap.ic_play_menu_talking));
        list.add(new PlayMenu(LISTENER,App.getInstance().getString(R.string.play_menu_hm_listen), R.mipmap.ic_play_menu_listener));
        list.add(new PlayMenu(CARD_VIDEO,App.getInstance().getString(R.string.play_menu_hm_card_record), R.mipmap.ic_play_menu_card));
        list.add(new PlayMenu(LOCAL_VIDEO,App.getInstance().getString(R.string.play_menu_hm_local_record), R.mipmap.ic_play_menu_local));

        return list;
    }

    /**
     * The only builder with all six actions, listed in constant order from CAPTURE to LOCAL_VIDEO.
     */
    public static List<PlayMenu> getLCPlayMenuList(){
        List<PlayMenu> list = new ArrayList<>();
        list.add(new PlayMenu(CAPTURE,App.getInstance().getString(R.string.play_menu_lc_capture), R.mipmap.ic_play_menu_capture));
        list.add(new PlayMenu(TALKING,App.getInstance().getString(R.string.play_menu_lc_talk), R.mipmap.ic_play_menu_talking));
        list.add(new PlayMenu(LISTENER,App.getInstance().getString(R.string.play_menu_lc_listen), R.mipmap.ic_play_menu_listener));
        list.add(new PlayMenu(CLOUD_VIDEO,App.getInstance().getString(R.string.play_menu_lc_cloud_record), R.mipmap.ic_play_menu_cloud));
        list.add(new PlayMenu(CARD_VIDEO,App.getInstance().getString(R.string.play_menu_lc_card_record), R.mipmap.ic_play_menu_card));
        list.add(new PlayMenu(LOCAL_VIDEO,App.getInstance().getString(R.string.play_menu_lc_local_record), R.mipmap.ic_play_menu_local));

        return list;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Used by every builder. The no-arg constructor instead leaves id and icon at 0, which matches
     * no constant, and leaves title null.
     */
    public PlayMenu(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
