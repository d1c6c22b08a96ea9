/*
 * libkeyboardsynth: the native side of Sf2MidiEngine, over FluidSynth. A load builds a new synth
 * at the stored sample rate and reads the SoundFont straight from the bytes handed in, through a
 * loader whose file callbacks read memory. One channel plays; a program the font lacks falls back
 * to the font's first preset. Notes come from the UI thread and renders from the audio thread, so
 * every call holds one mutex, and every call is safe with nothing loaded.
 */
#include <jni.h>
#include <fluidsynth.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI_FN(name) Java_com_game_dream_audio_Sf2MidiEngine_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static fluid_settings_t *settings;
static fluid_synth_t *synth;
static int sfont_id = -1;
static int sample_rate = 44100;
static unsigned load_count;

/* The bytes of the load in progress; set only while the lock is held. */
static const char *mem_data;
static size_t mem_size;

typedef struct {
    size_t pos;
} mem_file;

static void *mem_open(const char *filename) {
    if (mem_data == NULL || strncmp(filename, "mem:", 4) != 0) {
        return NULL;
    }
    return calloc(1, sizeof(mem_file));
}

static int mem_read(void *buf, fluid_long_long_t count, void *handle) {
    mem_file *f = handle;
    if (count < 0 || (size_t) count > mem_size - f->pos) {
        return FLUID_FAILED;
    }
    memcpy(buf, mem_data + f->pos, (size_t) count);
    f->pos += (size_t) count;
    return FLUID_OK;
}

static int mem_seek(void *handle, fluid_long_long_t offset, int origin) {
    mem_file *f = handle;
    fluid_long_long_t pos = offset;
    if (origin == SEEK_CUR) {
        pos += (fluid_long_long_t) f->pos;
    } else if (origin == SEEK_END) {
        pos += (fluid_long_long_t) mem_size;
    }
    if (pos < 0 || pos > (fluid_long_long_t) mem_size) {
        return FLUID_FAILED;
    }
    f->pos = (size_t) pos;
    return FLUID_OK;
}

static fluid_long_long_t mem_tell(void *handle) {
    return (fluid_long_long_t) ((mem_file *) handle)->pos;
}

static int mem_close(void *handle) {
    free(handle);
    return FLUID_OK;
}

static void release_locked(void) {
    if (synth != NULL) {
        delete_fluid_synth(synth);
        synth = NULL;
    }
    if (settings != NULL) {
        delete_fluid_settings(settings);
        settings = NULL;
    }
    sfont_id = -1;
}

static void select_program_locked(int program) {
    fluid_sfont_t *sf = synth != NULL ? fluid_synth_get_sfont_by_id(synth, sfont_id) : NULL;
    if (sf == NULL) {
        return;
    }
    fluid_preset_t *preset = fluid_sfont_get_preset(sf, 0, program);
    if (preset == NULL) {
        fluid_sfont_iteration_start(sf);
        preset = fluid_sfont_iteration_next(sf);
    }
    if (preset != NULL) {
        fluid_synth_program_select(synth, 0, sfont_id,
                fluid_preset_get_banknum(preset), fluid_preset_get_num(preset));
    }
}

JNIEXPORT jboolean JNICALL JNI_FN(nativeIsReady)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jboolean ready = synth != NULL && sfont_id >= 0;
    pthread_mutex_unlock(&lock);
    return ready;
}

JNIEXPORT jboolean JNICALL JNI_FN(nativeLoadSoundFont)(JNIEnv *env, jclass cls, jbyteArray data) {
    if (data == NULL) {
        return JNI_FALSE;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    release_locked();
    settings = new_fluid_settings();
    if (settings != NULL) {
        fluid_settings_setnum(settings, "synth.sample-rate", sample_rate);
        synth = new_fluid_synth(settings);
    }
    fluid_sfloader_t *loader = synth != NULL ? new_fluid_defsfloader(settings) : NULL;
    if (loader != NULL) {
        fluid_sfloader_set_callbacks(loader, mem_open, mem_read, mem_seek, mem_tell, mem_close);
        fluid_synth_add_sfloader(synth, loader);
        // A new name for each load, so FluidSynth's sample cache never mixes up two fonts.
        char name[32];
        snprintf(name, sizeof name, "mem:%u", ++load_count);
        mem_data = (const char *) bytes;
        mem_size = (size_t) len;
        sfont_id = fluid_synth_sfload(synth, name, 1);
        mem_data = NULL;
        mem_size = 0;
    }
    if (sfont_id < 0) {
        release_locked();
    }
    jboolean ok = sfont_id >= 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ok;
}

/* Kept for the next load; FluidSynth takes 8 to 96 kHz. */
JNIEXPORT void JNICALL JNI_FN(nativeSetSampleRate)(JNIEnv *env, jclass cls, jint rate) {
    pthread_mutex_lock(&lock);
    sample_rate = rate < 8000 ? 8000 : rate > 96000 ? 96000 : rate;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL JNI_FN(nativeGetPresetCount)(JNIEnv *env, jclass cls) {
    int count = 0;
    pthread_mutex_lock(&lock);
    fluid_sfont_t *sf = synth != NULL ? fluid_synth_get_sfont_by_id(synth, sfont_id) : NULL;
    if (sf != NULL) {
        fluid_sfont_iteration_start(sf);
        while (fluid_sfont_iteration_next(sf) != NULL) {
            count++;
        }
    }
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jint JNICALL JNI_FN(nativeGetActiveVoices)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int voices = synth != NULL ? fluid_synth_get_active_voice_count(synth) : 0;
    pthread_mutex_unlock(&lock);
    return voices;
}

JNIEXPORT void JNICALL JNI_FN(nativeSetProgram)(JNIEnv *env, jclass cls, jint program) {
    pthread_mutex_lock(&lock);
    select_program_locked(program);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNI_FN(nativeNoteOn)(JNIEnv *env, jclass cls, jint midi, jint velocity) {
    pthread_mutex_lock(&lock);
    if (synth != NULL) {
        fluid_synth_noteon(synth, 0, midi, velocity);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNI_FN(nativeNoteOff)(JNIEnv *env, jclass cls, jint midi) {
    pthread_mutex_lock(&lock);
    if (synth != NULL) {
        fluid_synth_noteoff(synth, 0, midi);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNI_FN(nativeAllNotesOff)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (synth != NULL) {
        fluid_synth_all_notes_off(synth, 0);
    }
    pthread_mutex_unlock(&lock);
}

/* Interleaved stereo 16-bit into out; returns the frames written, 0 with nothing loaded. */
JNIEXPORT jint JNICALL JNI_FN(nativeRender)(JNIEnv *env, jclass cls, jshortArray out, jint frames) {
    if (out == NULL) {
        return 0;
    }
    jsize room = (*env)->GetArrayLength(env, out) / 2;
    if (frames > room) {
        frames = room;
    }
    if (frames <= 0) {
        return 0;
    }
    jint done = 0;
    pthread_mutex_lock(&lock);
    if (synth != NULL) {
        jshort *buf = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
        if (buf != NULL) {
            if (fluid_synth_write_s16(synth, frames, buf, 0, 2, buf, 1, 2) == FLUID_OK) {
                done = frames;
            }
            (*env)->ReleasePrimitiveArrayCritical(env, out, buf, 0);
        }
    }
    pthread_mutex_unlock(&lock);
    return done;
}

JNIEXPORT void JNICALL JNI_FN(nativeRelease)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    release_locked();
    pthread_mutex_unlock(&lock);
}
