/*
 * Mutable record of a started video: id, position, size, source and whether it is a URL, controls
 * flag, playing state, start time and a package-private status.
 */
package com.elmelix.hypermedia.core;

/**
 * description：最近一次启动的视频的快照，VideoManager.resume 用它重新播放
 */
public class VideoObject {
    VideoManager.VideoState status;
    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    public String fileName;
    public boolean isUrl;
    public boolean showControls;
    public boolean isPlaying;
    public float startTime;
}
