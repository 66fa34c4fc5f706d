/*
 * Builds CDN URLs for a station's audio and DGS video from its guide gid and file name. The two
 * audio methods pick a language folder: the device language if the guide offers it, otherwise EN
 * or DE by fixed fallback rules, and both return null when the station has no guide. They differ
 * only in whether the file name comes from a separate File or from the Station.
 */
package com.velvovia.mediaplayer;

import com.velvovia.model.File;
import com.velvovia.model.Guide;
import com.velvovia.model.Language;
import com.velvovia.model.Station;
import com.velvovia.wrapper.LanguageWrapper;

import java.util.List;

public class MediaUrlGenerator {
    final String AUDIOCLOUD = "http://audio-cdn.example/";
    final String VIDEOSTREAM = "http://video-cdn.example/";
    LanguageWrapper languageWrapper;

    public MediaUrlGenerator() {
        languageWrapper = new LanguageWrapper();
    }

    public String getAudioFromFileAssociatedToStation(File file, Station station) {
        boolean enExists = false;
        boolean deExists = false;
        Guide guideFromStation = station.getGuide();
        if (guideFromStation != null) {
            // Upper-cased so it compares with guide language codes in the same form as the EN and
            // DE literals below.
            String userLanguage = languageWrapper.getUserDeviceLanguage().toUpperCase();
            String guideGid = station.getGuide().getGid();
            String stationFile = file.getFileName();

            List<Language> languagesFromGuide = languageWrapper.getLanguagesFromGuide(guideFromStation);
            for (Language languageFromGuide : languagesFromGuide) {
                String languageCode = languageFromGuide.getCode();
                // The first guide language equal to the device language wins at once, so the EN
                // and DE flags matter only when no such match exists.
                if (languageCode.equals(userLanguage)) {
                    return formUrlWithLanguageGidAndFile(userLanguage, guideGid, stationFile);
                }
                if (languageCode.equals("EN")) {
                    enExists = true;
                }

                if (languageCode.equals("DE")) {
                    deExists = true;
                }

            }

            String audioUrl;
            // Fallback after no exact match: a DE device gets EN when the guide has EN but no DE.
            // Example: device DE with guide languages EN and IT yields AUDIOCLOUD followed by
            // EN/gid/file.m4a.
            if (userLanguage.equals("DE") && enExists && !deExists) {
                audioUrl = AUDIOCLOUD + "EN/" + guideGid + "/" + stationFile + ".m4a";
                return audioUrl;
            }

            if (userLanguage.equals("EN") && enExists) {
                audioUrl = AUDIOCLOUD + "EN/" + guideGid + "/" + stationFile + ".m4a";
                return audioUrl;
            }

            // Every other case uses the DE folder whether or not the guide lists DE; for example a
            // FR device with an EN-only guide gets a DE URL, since neither rule above covers FR.
            audioUrl = AUDIOCLOUD + "DE/" + guideGid + "/" + stationFile + ".m4a";
            return audioUrl;
        }
        return null;
    }

    /**
     * Filters the correct language for the station selected
     *
     * @param station
     * @return
     */
    public String getAudioUrlFromStation(Station station) {
        // Same selection as getAudioFromFileAssociatedToStation, except that the file name comes
        // from the station itself.
        boolean enExists = false;
        boolean deExists = false;
        Guide guideFromStation = station.getGuide();
        if (guideFromStation != null) {
            String userLanguage = languageWrapper.getUserDeviceLanguage().toUpperCase();
            String guideGid = station.getGuide().getGid();
            String stationFile = station.getFileName();

            List<Language> languagesFromGuide = languageWrapper.getLanguagesFromGuide(guideFromStation);
            for (Language languageFromGuide : languagesFromGuide) {
                String languageCode = languageFromGuide.getCode();
                if (languageCode.equals(userLanguage)) {
                    return formUrlWithLanguageGidAndFile(userLanguage, guideGid, stationFile);
                }
                if (languageCode.equals("EN")) {
                    enExists = true;
                }

                if (languageCode.equals("DE")) {
                    deExists = true;
                }

            }

            String audioUrl;
            if (userLanguage.equals("DE") && enExists && !deExists) {
                audioUrl = AUDIOCLOUD + "EN/" + guideGid + "/" + stationFile + ".m4a";
                return audioUrl;
            }

            if (userLanguage.equals("EN") && enExists) {
                audioUrl = AUDIOCLOUD + "EN/" + guideGid + "/" + stationFile + ".m4a";
                return audioUrl;
            }

            audioUrl = AUDIOCLOUD + "DE/" + guideGid + "/" + stationFile + ".m4a";
            return audioUrl;
        }
        return null;
    }

    public String formUrlWithLanguageGidAndFile(String languageCode, String gid, String stationFile) {
        String audioUrl;
        // Example: languageCode EN, gid g1 and stationFile s1 give AUDIOCLOUD followed by
        // EN/g1/s1.m4a; nothing is encoded or added beyond the slashes and the extension.
        audioUrl = AUDIOCLOUD + languageCode + "/" + gid + "/" + stationFile + ".m4a";
        return audioUrl;
    }

    public String getDGSUrlVideoFromStation(Station station) {
        Guide guideFromStation = station.getGuide();
        String urlVideoDGS;
        if (guideFromStation != null) {
            String guideGid = station.getGuide().getGid();
            String stationFile = station.getFileName();
            // The file name is used both as a folder and as the playlist name, giving VIDEOSTREAM
            // followed by DE/gid/file/file.m3u8; the language folder is always DE.
            urlVideoDGS = VIDEOSTREAM + "DE/" + guideGid + "/" + stationFile + "/" + stationFile + ".m3u8";
        } else {
            urlVideoDGS = null;
        }
        return urlVideoDGS;
    }

}
