/*
 * Groups stream channels under one name and orders instances by a number parsed from that name.
 * Both addStreamChannel methods create the list on first use, so it stays null after the
 * no-argument constructor until a channel is added.
 */
package com.welnonor.smartalarm.entity.detector;

import androidx.annotation.NonNull;

import com.welnonor.smartalarm.entity.StreamChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StreamVideo implements Serializable,Comparable<StreamVideo> {


    private String name;
    private List<StreamChannel> channelList;
    private int compare;

    public StreamVideo() {
    }

    public void addStreamChannel(StreamChannel channel) {
        if (this.channelList == null) {
            this.channelList = new ArrayList<StreamChannel>();
        }
        this.channelList.add(channel);
    }

    public List<StreamChannel> getChannelList() {
        return channelList;
    }

    public int getCompare() {
        return compare;
    }

    public String getName() {
        return name;
    }

    public void setChannelList(List<StreamChannel> channelList) {
        this.channelList = channelList;
    }

    public void setCompare(int compare) {
        this.compare = compare;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StreamVideo(String name, StreamChannel mChannel) {
        this.name = name;
        this.addStreamChannel(mChannel);
    }

    // Orders by the number that follows the first two characters of the name
    @Override
    public int compareTo(@NonNull StreamVideo streamVideo) {
            try{
                // For names xx12 and xx3 this gives 12 minus 3, which is 9, so xx12 sorts after
                // xx3. A null name, a name shorter than two characters, or a non-numeric tail
                // throws instead.
                int thisNumber = Integer.parseInt(this.getName().substring(2));
                int otherNumber = Integer.parseInt(streamVideo.getName().substring(2));
                return thisNumber - otherNumber;
            }catch (Exception e){
                e.printStackTrace();
                // Any parse failure ranks the pair as equal instead of passing the exception on.
                return 0;
            }

    }

    public void addStreamChannel(int index, StreamChannel mChannel) {
        if (this.channelList == null) {
            this.channelList = new ArrayList<>();
        }
        // With a freshly created list only index 0 is valid. Any index outside 0 to the current
        // size makes the list throw IndexOutOfBoundsException.
        this.channelList.add(index, mChannel);
    }
}
