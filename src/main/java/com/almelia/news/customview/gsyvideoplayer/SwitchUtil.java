package com.almelia.news.customview.gsyvideoplayer;

/**
 * Hands one video's playing state from the player that leaves (a list item, or the detail page
 * when it closes) to the player that shows the same video next: savePlayState keeps a copy,
 * clonePlayState gives it to the new player, release forgets it.
 */
public class SwitchUtil {

    private static SwitchVideo sSwitchVideo;

    /**
     * Sets up a player: its address, whether the video is cached, its title, the visibility of its
     * "detail" button and whether it plays inside a list.
     */
    public static void optionPlayer(SwitchVideo player, String url, boolean cache, String title, int detailVisibility, boolean isList) {
        if (player == null) return;
        player.setSwitchUrl(url);
        player.setSwitchCache(cache);
        player.setSwitchTitle(title);
        player.isList = isList;
        if (player.detailBtn != null) {
            player.detailBtn.setVisibility(detailVisibility);
        }
    }

    public static void savePlayState(SwitchVideo switchVideo) {
        if (switchVideo != null) {
            sSwitchVideo = switchVideo.saveState();
        }
    }

    /**
     * Does nothing while no state is saved.
     */
    public static void clonePlayState(SwitchVideo switchVideo) {
        if (switchVideo != null && sSwitchVideo != null) {
            switchVideo.cloneState(sSwitchVideo);
        }
    }

    public static void release() {
        sSwitchVideo = null;
    }
}
