/*
 * Uploads stat records stored as JSON files in the stats folder and deletes each file once it is
 * settled. onHandleIntent builds the service facade on first use and runs sendStats. sendStats
 * parses each file with a Gson that reads dates through JsonDateDeserializer and sends only stats
 * older than ninety minutes. It removes files that are unreadable, have no date, or were accepted
 * by the server.
 */
package com.qualatra.android.player.music2.services;

import android.app.IntentService;
import android.content.Intent;

import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.qualatra.player.model.integration.Stat;
import com.qualatra.player.util.JsonDateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsSenderService extends IntentService {

    /**
     * Created lazily in onHandleIntent and reused by later intents handled by the same service
     * instance.
     */
    private ServiceFacadeImpl service;
    private ConfigurationSvcImpl configurationSvc;

    public StatsSenderService() {
        super(StatsSenderService.class.getSimpleName());

    }

    protected void sendStats() {

        String statsPath = ConfigurationUtil.getStatsFolder();
        File statsFolder = new File(statsPath);
        Gson gson = new GsonBuilder().registerTypeAdapter(
                Date.class, new JsonDateDeserializer()).create();

        // The cutoff is now minus 90 minutes: in a run at 12:00, a stat dated 10:00 is sent, while
        // one dated 11:00 waits for a later run.
        Calendar fecha = new GregorianCalendar();
        fecha.add(Calendar.MINUTE, -90);
        Date dateToprocess = fecha.getTime();

        int numberOfFileProcessed = 0;
        // The counter rises before the check, so at most 1000 files are handled per run and the
        // 1001st ends the loop.
        for (File file : statsFolder.listFiles()) {
            numberOfFileProcessed++;
            if (numberOfFileProcessed > 1000) {
                break;
            }
            FileReader fr = null;
            try {
                fr = new FileReader(file);

                Stat stat = gson.fromJson(fr, Stat.class);

                // A file with no stat or no date can never be sent, so it is removed, and the send
                // branch below skips it.
                if (stat == null || stat.getDate() == null) {
                    file.delete();
                }

                if (stat != null && stat.getDate() != null) {
                    if (dateToprocess.after(stat.getDate())) {
                        Stat statServer = service.sendStat(stat);
                        // The file is kept for a retry unless the server answers with a stat that
                        // carries an id.
                        if (statServer != null && statServer.getId() != null) {
                            file.delete();
                        }
                    }
                }
            } catch (JsonSyntaxException ex) {
                file.delete();
            } catch (IOException ex) {
                // Read failures are only logged, which leaves the file in place for the next run.
                Logger.getLogger(StatsSenderService.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Throwable ex) {
                Logger.getLogger(StatsSenderService.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (service == null) {
            ConfigurationUtil configurationUtil = (ConfigurationUtil) getApplication();
            configurationSvc = new ConfigurationSvcImpl(configurationUtil);
            service = new ServiceFacadeImpl(configurationSvc);
        }

        try {
            sendStats();
        } catch (Throwable ex) {
            // failures are ignored; pending stats are retried on the next run
        }
    }
}
