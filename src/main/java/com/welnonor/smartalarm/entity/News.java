/*
 * Models one news feed item with a display template type, texts, media links, an ad flag and a
 * time, and supplies sample lists. The type string picks a layout: getItemType turns it into one
 * of the int constants DEFAULT through VOICE, and any value it cannot use falls back to DEFAULT.
 * compareTo sorts items newest first by their time text. getDefaultNews builds placeholder rows
 * that use the empty template, and getTestList builds one filled item for each other template.
 */
package com.welnonor.smartalarm.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welnonor.smartalarm.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻
 */

public class News implements Serializable, Comparable {

    /**
     * Each constant is the one before it plus 1, so DEFAULT through VOICE run from 0 to 7 and
     * match the codes listed for the type field. getItemType relies on that range.
     */
    public static final int DEFAULT = 0;        // 空
    public static final int IMAGE_BIG = DEFAULT + 1;    // 大图
    public static final int IMAGE_LEFT = IMAGE_BIG + 1; // 左图
    public static final int IMAGE_RIGHT = IMAGE_LEFT + 1;    // 右图
    public static final int IMAGE_MULTI = IMAGE_RIGHT + 1;   // 多图
    public static final int TEXT = IMAGE_MULTI + 1;          // 文字
    public static final int VIDEO = TEXT + 1;              // 视频
    public static final int VOICE = VIDEO + 1;              // 音频

    private String type;        // 判断显示模板:0-无 1-大图 2-左边一图 3-右边一图 4-一排多图 5-文字 6-视频 7-语音
    private String rno;
    private String image1;
    private String image2;
    private String image3;
    private String ad;          // 是否为广告:true-是false-不是
    private String title;
    private String source;
    private String content;
    private String video;
    private String voice;
    /**
     * Kept as text and turned into a number by TimeUtils.parseTime, and only inside compareTo.
     */
    private String time;
    private boolean enabled;
    private String format;
    private String url;

    /**
     * Leaves every field null and enabled false, so getItemType returns DEFAULT for a fresh
     * instance.
     */
    public News() {
    }

    /**
     * The list holds the same News object three times, so a change made through one entry shows in
     * all three. Its type "0" maps to DEFAULT in getItemType.
     */
    public static List<News> getDefaultNews() {

        List<News> newsList = new ArrayList<>();
        News news = new News();
        news.setType("0");
        newsList.add(news);
        newsList.add(news);
        newsList.add(news);
        return newsList;
    }

    /**
     * Builds seven items with types "1" to "7" in order, one for each template from IMAGE_BIG to
     * VOICE. Each item fills the fields its template uses, such as three images for the
     * multi-image item, a video link for the video item and an audio link for the voice item.
     * Items are added in that order and are not sorted by time.
     */
    public static List<News> getTestList() {

        List<News> newsList = new ArrayList<>();

        // 大图
        News news = new News();
        news.setType("1");
        news.setTitle("华为携Mate 10向苹果发起新一轮攻势");
        news.setImage1("http://inews.gtimg.com/newsapp_bt/0/2170459392/641");
        news.setSource("腾讯科技");
        news.setAd("false");
        news.setTime("2017-10-17 07:11:00");
        news.setUrl("http://tech.qq.com/a/20171017/005531.htm");
        newsList.add(news);

        // 左图
        News news1 = new News();
        news1.setType("2");
        news1.setTitle("顾颖琼发声：贾跃亭只是想拍一个法拉第未来的故事");
        news1.setImage1("http://inews.gtimg.com/newsapp_bt/0/2171747961/641");
        news1.setSource("证券日报");
        // Marked as an ad, so isAd() returns true for this item; the multi-image item below is the
        // only other one marked this way.
        news1.setAd("true");
        news1.setTime("2017-10-17 07:51:00");
        news1.setContent("贾跃亭和顾颖琼的纠纷正在持续发酵。日前，乐视控股发布《有关公司董事长贾跃亭诉顾颖琼造谣诽谤案被美国法院正式受理的声明》，声明显示，贾跃亭已正式对顾颖琼提起的法律诉讼，美国洛杉矶高等法院于10月6日正式受理。");
        news1.setUrl("http://tech.qq.com/a/20171017/007438.htm");
        newsList.add(news1);

        // 右图
        News news2 = new News();
        news2.setType("3");
        news2.setTitle("iPhone 8在美国也遭冷遇 销量还不如iPhone 7");
        news2.setImage1("http://inews.gtimg.com/newsapp_bt/0/2171717044/641");
        news2.setSource("腾讯科技");
        news2.setAd("false");
        news2.setTime("2017-10-17 07:30:00");
        news2.setContent("腾讯科技讯 苹果今年发布的iPhone 8两款手机，已经在九月底在全球对外发售，各种信息显示，新手机遭到了市场冷遇，其中在中国等地，出现了去年的iPhone 7出现热销的情况。");
        news2.setUrl("http://tech.qq.com/a/20171017/006365.htm");
        newsList.add(news2);

        // 多图
        News news3 = new News();
        news3.setType("4");
        news3.setTitle("改变IT行业，亚马逊AWS发展史的12大时刻");
        news3.setImage1("http://pic-bucket.nosdn.127.net/photo/0009/2017-10-12/D0IH7KHO0AI20009NOS.jpg");
        news3.setImage2("http://pic-bucket.nosdn.127.net/photo/0009/2017-10-12/D0IH7KHP0AI20009NOS.jpg");
        news3.setImage3("http://pic-bucket.nosdn.127.net/photo/0009/2017-10-12/D0IH7KHV0AI20009NOS.jpg");
        news3.setSource("网易科技报道");
        news3.setAd("true");
        news3.setTime("2017-10-17 07:47:00");
        news3.setUrl("http://tech.163.com/photoview/0AI20009/16086.html#p=D0IH7KHL0AI20009NOS");
        newsList.add(news3);

        // 文字
        News news4 = new News();
        news4.setType("5");
        news4.setTitle("多晶硅\"黑产\"：三菱2名美国工人偷43吨当\"白菜\"卖");
        news4.setSource("网易科技报道");
        news4.setAd("false");
        news4.setContent("当伊斯梅尔·赛义德（Wsai Ismail Syed）在佛罗里达州（美国东南部）彭萨科拉机场搭上出租车时，他已经熬过了枯燥的旅行时光。2009年2月一天早上他离开美国西海岸的家中，期间在休斯顿（美国中南部）停留了很长时间。虽然经过一整天的奔波，但赛义德的注意力并不在舒适的酒店住宿上，而是将在深夜进行的业务：他会与布奇·卡西迪（Butch Cassidy）和威廉姆·史密斯（William Smith）这两位陌生人在附近的超市会面。");
        news4.setTime("2017-10-17 07:02:22");
        news4.setUrl("http://tech.163.com/17/1017/07/D0UB5C5D00097U81.html");
        newsList.add(news4);

        // 视频
        News news5 = new News();
        news5.setType("6");
        news5.setImage1("http://img4.imgtn.bdimg.com/it/u=1967900805,2766885611&fm=27&gp=0.jpg");
        news5.setTitle("2分钟学会自制泡椒凤爪，安全又美味！比外面买的好吃百倍！");
        news5.setSource("百思不得姐");
        news5.setAd("false");
        news5.setVideo("http://mvideo.spriteapp.cn/video/2017/1015/59e34732cdad4_wpc.mp4");
        news5.setContent("2分钟学会自制泡椒凤爪，安全又美味！比外面买的好吃百倍！");
        news5.setTime("2017-10-18 13:40:13");
        news5.setUrl("http://m.budejie.com/detail-26600621.html/");
        newsList.add(news5);

        // 音频
        News news6 = new News();
        news6.setType("7");
        news6.setVoice("http://dl.wymp4.net:99/mp3/20150506/%E6%84%9F%E8%A7%89%E8%87%AA%E5%B7%B1%E8%90%8C%E8%90%8C%E5%93%92.mp3");
        news6.setImage1("http://musicdata.baidu.com/data2/pic/d8a22c2c391fbe74feade953a85a57c3/239482763/239482763.jpg@s_1,w_180,h_180");
        news6.setTitle("感觉自己萌萌哒");
        news6.setSource("刘维/贾玲");
        news6.setAd("false");
        news6.setContent("感觉自己萌萌哒");
        news6.setTime("2017-07-18 19:15:00");
        news6.setUrl("http://www.5nd.com/m/66444.htm");
        newsList.add(news6);

        return newsList;
    }

    /**
     * Orders newest first: an earlier time returns 1 and a later one returns -1. An item whose time
     * is null or empty goes after one with a time; two such items, or two times that parse to the
     * same value, return 0.
     */
    @Override
    public int compareTo(@NonNull Object obj) {

        // The parameter is a raw Object, so passing anything other than a News throws
        // ClassCastException here.
        News news = (News) obj;
        String selfTime = this.getTime();
        String anotherTime = news.getTime();
        if (TextUtils.isEmpty(selfTime) || TextUtils.isEmpty(anotherTime)) {
            // Boolean.compare gives 1 when only this time is empty, -1 when only the other time is
            // empty, and 0 when both are empty.
            return Boolean.compare(TextUtils.isEmpty(selfTime), TextUtils.isEmpty(anotherTime));
        }
        // Both times are non-empty at this point. The larger parsed value is the later time, and
        // it sorts first by returning -1.
        long selfTimeUtc = TimeUtils.parseTime(selfTime);
        long anotherTimeUtc = TimeUtils.parseTime(anotherTime);
        if (selfTimeUtc < anotherTimeUtc) {
            return 1;
        } else if (selfTimeUtc > anotherTimeUtc) {
            return -1;
        }
        return 0;
    }

    public String getAd() {
        return ad;
    }

    public String getContent() {
        return content;
    }

    public String getFormat() {
        return format;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    /**
     * Always returns a value from 0 to 7. For example, "3" gives IMAGE_RIGHT, and null or "" gives
     * 0 without any parsing. "9" or "-1" parse but fall outside the range and become 0. "abc" or "
     * 3" throw NumberFormatException, which is caught, and ret stays 0.
     */
    public int getItemType() {

        int ret = 0;
        if (TextUtils.isEmpty(getType())) {
            return ret;
        }

        try {
            ret = Integer.valueOf(getType());
            if (ret > 7 || ret < 0) {
                ret = 0;
            }
        } catch (Exception e) {
            // 不做处理直接返回0
        }

        return ret;
    }

    public String getRno() {
        return rno;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo() {
        return video;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * Only the exact string "true" counts as an ad, so "TRUE", "1" or a null ad field all give
     * false.
     */
    public boolean isAd() {
        return "true".equals(getAd());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public void setRno(String rno) {
        this.rno = rno;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Prints all fifteen fields, with String fields in quotes and null fields shown as null.
     * content can be long, so the result may be large.
     */
    @Override
    public String toString() {
        return "News{" + "type='" + type + '\'' +
                ", rno='" + rno + '\'' +
                ", image1='" + image1 + '\'' +
                ", image2='" + image2 + '\'' +
                ", image3='" + image3 + '\'' +
                ", ad='" + ad + '\'' +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", content='" + content + '\'' +
                ", video='" + video + '\'' +
                ", voice='" + voice + '\'' +
                ", time='" + time + '\'' +
                ", enabled=" + enabled +
                ", format='" + format + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
