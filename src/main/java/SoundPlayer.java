import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundPlayer.java
 * Loads audio resources and plays MIDI music for game events
 * Loads and plays background music tracks
 */
public final class SoundPlayer {

    /**
     * One player at a time; starting a track closes the previous one first.
     */
    private Player player;
    
    // Canciones en el jugador
    private String[] trackPaths = {
        "/audio/titulo.mid",
        "/audio/bonus.mid",
        "/audio/colocacion.mid",
        "/audio/comodin.mid",
        "/audio/disparo.mid",
        "/audio/explosion.mid"
    };
    
    /**
     * One entry per path, in trackPaths order. An exception ends the whole loading loop, so the
     * failing track and all later ones stay null.
     */
    public byte[][] trackData;
    public int trackCount;
    
    private boolean pendingPlay;
    private int pendingTrack;

    public SoundPlayer() {
        init();
    }

    // Inicializar canciones
    private void init() {
        pendingPlay = false;
        trackCount = trackPaths.length;
        loadTracks();
    }

    // Cargar canciones
    private void loadTracks() {
        // Tracks are kept as bytes so each playback builds a new Player from memory.
        trackData = new byte[trackCount][];
        
        try {
            for (int t = 0; t < trackCount; t++) {
                // A missing resource gives a null stream, and the exception that follows lands in
                // the outer catch.
                InputStream is = CurvesOfDesireMIDlet.myMIDlet.getClass().getResourceAsStream(trackPaths[t]);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesRead = 0;
                byte[] chunk = new byte[40];
                
                while (bytesRead != -1) {
                    // Yields once per 40-byte chunk so other threads can run during loading.
                    Thread.yield();
                    for (int j = 0; j < chunk.length; j++) {
                        chunk[j] = 0;
                    }
                    try {
                        bytesRead = is.read(chunk, 0, chunk.length);
                    } catch (Exception e) {
                        // Es posible que la lectura falle
                    }
                    if (bytesRead != -1) {
                        baos.write(chunk, 0, bytesRead);
                    } else {
                        break;
                    }
                }
                is.close();
                // An entry is filled only after its stream has been read to the end.
                trackData[t] = baos.toByteArray();
            }
        } catch (Exception e) {
            // Se ignoran los errores de carga
        }
    }

    /**
     * Playback happens only here. playSound and open just record the latest index, and a newer
     * request replaces an older one that has not yet played.
     */
    public final void update() {
        // Requests made between two calls collapse into one, so only the latest one plays.
        if (!pendingPlay) return;
        pendingPlay = false;
        playTrack(pendingTrack);
    }

    private void startPlayer(int index) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(trackData[index]);
            player = Manager.createPlayer(bais, "audio/midi");
            player.realize();
            // Ceder el hilo si aún no está realizado
            if (player.getState() != Player.REALIZED) {
                Thread.yield();
            }
            bais.close();
        } catch (Exception e) {
            // No es crítico
        }
    }

    public final void playSound(int index) {
        open(index, false);
    }

    public final void open(int index, boolean forceRepeat) {
        // -1 means no track and leaves any pending request untouched.
        if (index == -1) return;
        pendingPlay = true;
        pendingTrack = index;
    }

    /**
     * With difficulty 1 nothing plays. An out-of-range index is dropped without any error.
     */
    private void playTrack(int index) {
        // No reproducir en el modo 1 o si el índice es inválido
        if (GameCanvas.difficulty == 1 || index < 0 || index >= trackCount) return;
        // The running player is stopped and closed before startPlayer replaces the reference.
        if (player != null) {
            reset();
            player.close();
        }

        startPlayer(index);
        try {
            if (player != null) {
                // Prefetch antes de start para evitar bloqueos
                if (player.getState() != Player.PREFETCHED) {
                    player.prefetch();
                }
                player.start();
            }
        } catch (Exception e) {
            // Se ignoran los errores de reproducción
        }
    }

    /**
     * reset only stops; the player is kept until playTrack closes it.
     */
    public final void reset() {
        if (player == null) return;
        try {
            // stop is called only in STARTED; in any other state nothing happens.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            // No es crítico
        }
    }
}
