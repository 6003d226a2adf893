/*
 * Accumulates hourly playback statistics per ad in JSON files. reportReproduction only queues a
 * task, and a background thread started by each constructor takes the tasks one at a time, so this
 * instance reads and writes its files one after another on that thread. Each task loads the Stat
 * for the current hour and ad, or makes a new one. It then adds one play and the duration and
 * writes the whole Stat back to the same file.
 */
package com.qualatra.player.model.svc;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.integration.Stat;
import com.qualatra.player.model.renderer.DualController;
import com.qualatra.player.util.JsonDateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileStatStoreSvcImpl implements StatStoreSvc {

    private final int numberOfReproductionsBeforeSave = 2;
    /**
     * File names join this by plain concatenation, so it must end with a path separator, as the
     * default stats/ does.
     */
    private String statsDirectory = "stats/";

    /**
     * The queue is unbounded, so put in reportReproduction waits only on interrupt, never for
     * room; the worker thread from init is its consumer.
     */
    private final BlockingQueue<Runnable> dispatchQueue = new LinkedBlockingQueue<Runnable>();

    private final SimpleDateFormat timestampFormat;

    private final Gson gson;

    public FileStatStoreSvcImpl(String statsDirectory) {
        this.statsDirectory = statsDirectory;
        // SimpleDateFormat is not thread-safe; it is reached through getTimestamp inside the
        // dispatched tasks, which the worker thread runs one at a time. MM is the month, DD the
        // day of the year and HH the hour, so each hour yields its own timestamp and its own file.
        timestampFormat = new SimpleDateFormat("yyyy_MM_DD_HH");
        gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new JsonDateDeserializer()).create();

        // The directory has to exist before the first save, because FileWriter does not create
        // parent directories.
        new File(statsDirectory).mkdirs();

        this.init();

    }

    public FileStatStoreSvcImpl() {
        timestampFormat = new SimpleDateFormat("yyyy_MM_DD_HH");
        gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new JsonDateDeserializer()).create();

        new File(statsDirectory).mkdirs();

        this.init();

    }

    private void init() {
        // The thread is not a daemon and loops forever, so it keeps the JVM running; every
        // instance created adds one more such thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        dispatchQueue.take().run();
                    } catch (InterruptedException | RuntimeException ex) {
                        // An interrupt or a failed task is logged and the loop keeps taking tasks.
                        Logger.getLogger(DualController.class.getSimpleName()).log(Level.SEVERE, "ERROR AL DESPACHAR TAREA", ex);
                    }
                }
            }
        }).start();

    }

    public Runnable createRunnableAction(final Ad ad, final Long duration) {
        return new Runnable() {

            @Override
            public void run() {

                // Plays with no publication key or no publishable are dropped, since both go into
                // the file name.
                if (!(ad.getPublicationKey() == null || ad.getPublicationKey().isEmpty() || ad.getPublishable() == null)) {

                    try {
                        // The hour is taken when the task runs, not when the play was reported, so
                        // a task still queued at the turn of the hour lands in the next hour's
                        // file.
                        String timestamp = getTimestamp();

                        Stat stat;
                        File file = new File(getFileLocation(timestamp, ad));
                        if (file.exists()) {
                            stat = readFileStat(file, ad, timestamp);
                        } else {
                            stat = createNewFileStatForPublishable(ad, timestamp);
                        }
                        stat.setCount(stat.getCount() + 1);
                        // A new Stat starts at zero, so its first play gives count 1; a null
                        // duration fails unboxing here with a NullPointerException, which the
                        // worker loop logs.
                        stat.setTotalDuration(stat.getTotalDuration() + duration);
                        saveFileStat(stat, ad);

                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(FileStatStoreSvcImpl.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(FileStatStoreSvcImpl.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        };
    }

    @Override
    public synchronized void reportReproduction(Ad ad, Long duration) {
        try {
            dispatchQueue.put(createRunnableAction(ad, duration));
        } catch (InterruptedException ex) {
            Logger.getLogger(FileStatStoreSvcImpl.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private Stat createNewFileStatForPublishable(Ad ad, String timestamp) {
        Stat stat = new Stat();
        stat.setCount(0);
        stat.setTotalDuration(0L);
        GregorianCalendar gc = new GregorianCalendar();
        // Truncates the date to the start of the current hour to match the hourly file, so
        // 14:37:12.500 becomes 14:00:00.000.
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        stat.setDate(gc.getTime());

        stat.setPublicationInfo(ad.getPublicationInfo());
        stat.setPublishable(ad.getPublishable());
        stat.setPublisher(ad.getPublisher());
        stat.setPublicationPublishable(ad.getPublicationPublishable());
        stat.setPublicationPublisher(ad.getPublicationPublisher());
        stat.setPublicationPublishableName(ad.getPublicationPublishableName());
        stat.setPublicationPublisherName(ad.getPublicationPublisherName());
        stat.setPublisherName(ad.getPublisherName());
        stat.setPublishableName(ad.getPublishableName());

        stat.setTimestamp(timestamp);

        stat.setUuid(UUID.randomUUID().toString());
        // Requires a non-null publisher; the id is the publisher id, an underscore and a fresh
        // random UUID.
        stat.setId(ad.getPublisher().getId() + "_" + stat.getUuid());
        return stat;
    }

    private String getTimestamp() {
        return timestampFormat.format(new Date());
    }

    private String getAdUniqueKey(Ad ad) {
        // The parts are joined with no separator, so key K1 and publishable id 7 give K17.
        return ad.getPublicationKey() + ad.getPublishable().getId();
    }

    private Stat readFileStat(File file, Ad ad, String timestamp) throws FileNotFoundException, IOException {

        Stat stat;
        try (FileReader r = new FileReader(file)) {
            stat = gson.fromJson(new JsonReader(r), Stat.class);
        }
        // Gson yields null for an empty file. Such a file, or one with no id, is deleted and
        // counting restarts from a fresh Stat.
        if (stat == null || stat.getId() == null) {
            file.delete();
            stat = createNewFileStatForPublishable(ad, timestamp);
        }
        return stat;
    }

    private String getFileLocation(String timestamp, Ad ad) {
        // With directory stats/, timestamp T, key K1 and publishable id 7, this gives
        // stats/T_K17.json.
        return statsDirectory + timestamp + "_" + getAdUniqueKey(ad) + ".json";
    }

    private void saveFileStat(Stat stat, Ad ad) throws IOException {
        // The path comes from the Stat's stored timestamp, not the clock at save time, so the
        // target follows the Stat that was loaded or created.
        File file = new File(getFileLocation(stat.getTimestamp(), ad));
        // FileWriter truncates the file, so after each save it holds just the latest serialized
        // Stat.
        try (FileWriter w = new FileWriter(file)) {
            JsonWriter jw = new JsonWriter(w);
            gson.toJson(stat, Stat.class, jw);
            jw.close();
        }
    }

}
