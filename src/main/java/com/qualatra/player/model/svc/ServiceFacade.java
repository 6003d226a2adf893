/*
 * Declares the calls the player makes to its remote service: device status and info, logs, stats,
 * player state, download marks, sync, file and screenshot uploads, voted music, ad lookup, app
 * updates, device actions and queue clearing. Application holds an instance in a static field.
 */
package com.qualatra.player.model.svc;

import com.qualatra.player.model.db.HourlyStat;
import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.integration.AddLogEventResponse;
import com.qualatra.player.model.integration.AppUpdateInfo;
import com.qualatra.player.model.integration.AudioVotedContainer;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.DeviceStatusInfo;
import com.qualatra.player.model.integration.FileUploadResultTo;
import com.qualatra.player.model.integration.Key;
import com.qualatra.player.model.integration.PlayerInfo;
import com.qualatra.player.model.integration.PlayerState;
import com.qualatra.player.model.integration.ScreenshotTo;
import com.qualatra.player.model.integration.Stat;
import com.qualatra.player.model.integration.StringResponse;
import com.qualatra.player.model.integration.UpdateInfo;

import java.io.File;
import java.util.List;

public interface ServiceFacade {
    
    void updateDeviceStatus(DeviceStatusInfo deviceStatusInfo);

    void addLog(String message);

    void sendPlayerInfo(PlayerInfo playerInfo);

    void sendSelectedPlaylists(Key playerCode, List<String> selectedPlaylist);

    UpdateInfo getDeviceUpdateInfo();

    DeviceInfo getDeviceInfo();

    DeviceInfo getAdsByPublication(String url);

    /**
     * There are two sendStat overloads: a Stat returns a Stat, and an HourlyStat returns an
     * AddLogEventResponse.
     */
    Stat sendStat(Stat stat);

    AddLogEventResponse sendStat(HourlyStat stat);

    void markAsDownloaded(Long adId);

    void markGroupAsDownloaded(String uuid);

    /**
     * This takes the device code explicitly, unlike ConfigurationSvc.updatePlayerState, which
     * takes only the state.
     */
    PlayerState updatePlayerState(Long deviceCode, PlayerState playerState);

    void markSync();

    StringResponse createUploadUrl();

    FileUploadResultTo uploadFile(String uploadUrl, File file);

    AudioVotedContainer findVotedMusic(Long deviceCode);

    AdTo findAdByDeviceIdAndYoutubeId(Long deviceCode, String youtubeId, String key);

    AppUpdateInfo findAppUpdateInfo(String playerType);

    void resetAudioVotes(Long deviceCode, Long adId, String playlist, Boolean globalAudioVoteReset);

    void setDeviceState(Long deviceCode, String actionCode);

    PlayerState getActualPlayerState(Long deviceCode);

    void uploadScreenshot(ScreenshotTo screenshot);

    void clearDeviceQueue(Long deviceCode);

}
