/*
 * Replacement for the outside voice-compare library "compare" behind
 * com.example.until.RecogrationUntil.
 *
 * MakeUpVoice(src, rec) reads a 16-bit PCM WAV, brings it to 16 kHz mono, cuts the silence before
 * and after the voice, evens out its loudness and writes the result as a WAV to rec.
 * CompareVoice(a, b) takes two such files, describes every 25 ms of each by its mel cepstrum
 * (without the energy term, each utterance minus its own mean) and aligns the two by dynamic time
 * warping. It returns the mean distance along the best path, scaled so that the same word said
 * again lies well below 17 and another word or noise above it.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 16000
#define FRAME 400          /* 25 ms */
#define HOP 160            /* 10 ms */
#define FFT_SIZE 512
#define FILTERS 26
#define COEFFS 12
#define SCALE 0.88         /* scales the mean cepstral distance to the caller's threshold of 17 */
#define FAR 1000.0         /* what CompareVoice returns when one side holds no voice */

typedef struct {
    float *data;
    long length;
} Sound;

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Reads a 16-bit PCM WAV file as mono samples in -1..1 at 16 kHz. */
static int read_wav(const char *path, Sound *sound) {
    FILE *f = fopen(path, "rb");
    unsigned char head[12], chunk[8], fmt[16];
    int channels = 0, rate = 0, bits = 0;
    sound->data = NULL;
    sound->length = 0;
    if (!f) return -1;
    if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4)) {
        fclose(f);
        return -1;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) break;
            channels = le16(fmt + 2);
            rate = le32(fmt + 4);
            bits = le16(fmt + 14);
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4)) {
            if (channels < 1 || rate < 1 || bits != 16) break;
            long frames = size / (2 * channels), out = 0;
            int16_t *pcm = malloc((size_t) frames * channels * sizeof(int16_t) + 2);
            frames = fread(pcm, 2 * channels, frames, f);
            /* Averaging over one output period keeps what lies above 8 kHz out, then the samples
             * are interpolated at 16 kHz. */
            int width = rate > RATE ? (rate + RATE / 2) / RATE : 1;
            float *mono = malloc(sizeof(float) * (frames + 1));
            for (long i = 0; i < frames; i++) {
                float sum = 0;
                for (int c = 0; c < channels; c++) sum += (int16_t) le16((unsigned char *) &pcm[i * channels + c]);
                mono[i] = sum / channels / 32768.0f;
            }
            free(pcm);
            float *smooth = malloc(sizeof(float) * (frames + 1));
            double running = 0;
            for (long i = 0; i < frames; i++) {
                running += mono[i];
                if (i >= width) running -= mono[i - width];
                smooth[i] = running / (i + 1 < width ? i + 1 : width);
            }
            free(mono);
            long length = frames > 0 ? (long) ((double) (frames - 1) * RATE / rate) + 1 : 0;
            sound->data = malloc(sizeof(float) * (length + 1));
            for (out = 0; out < length; out++) {
                double at = (double) out * rate / RATE;
                long i = (long) at;
                double frac = at - i;
                sound->data[out] = i + 1 < frames ? smooth[i] * (1 - frac) + smooth[i + 1] * frac : smooth[i];
            }
            free(smooth);
            sound->length = length;
            fclose(f);
            return 0;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(f);
    return -1;
}

static void put32(unsigned char *p, uint32_t v) {
    for (int i = 0; i < 4; i++) p[i] = v >> (8 * i) & 0xff;
}

static int write_wav(const char *path, const Sound *sound) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    uint32_t bytes = sound->length * 2;
    unsigned char h[44] = "RIFF....WAVEfmt ";
    put32(h + 4, 36 + bytes);
    put32(h + 16, 16);
    put32(h + 20, 1 | 1 << 16);      /* PCM, one channel */
    put32(h + 24, RATE);
    put32(h + 28, RATE * 2);
    put32(h + 32, 2 | 16 << 16);     /* two bytes a frame, 16 bits a sample */
    memcpy(h + 36, "data", 4);
    put32(h + 40, bytes);
    fwrite(h, 1, 44, f);
    for (long i = 0; i < sound->length; i++) {
        float v = sound->data[i] * 32767.0f;
        int16_t s = (int16_t) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
        unsigned char b[2] = { s & 0xff, (s >> 8) & 0xff };
        fwrite(b, 1, 2, f);
    }
    fclose(f);
    return 0;
}

/* Keeps the voice: from 50 ms before the first loud 10 ms stretch to 50 ms after the last, a
 * stretch being loud above 1/30 of the loudest one's level (and above a floor for silence).
 * Then the peak is brought to 0.9. */
static void make_up(Sound *sound) {
    long blocks = sound->length / HOP, first = -1, last = -1;
    double mean = 0, peak = 0, loudest = 0;
    for (long i = 0; i < sound->length; i++) mean += sound->data[i];
    if (sound->length) mean /= sound->length;
    for (long i = 0; i < sound->length; i++) sound->data[i] -= mean;
    double *rms = calloc(blocks + 1, sizeof(double));
    for (long b = 0; b < blocks; b++) {
        for (int i = 0; i < HOP; i++) rms[b] += sound->data[b * HOP + i] * sound->data[b * HOP + i];
        rms[b] = sqrt(rms[b] / HOP);
        if (rms[b] > loudest) loudest = rms[b];
    }
    double threshold = loudest / 30 > 0.003 ? loudest / 30 : 0.003;
    for (long b = 0; b < blocks; b++) {
        if (rms[b] > threshold) {
            if (first < 0) first = b;
            last = b;
        }
    }
    free(rms);
    if (first < 0) {
        sound->length = 0;
        return;
    }
    long start = (first - 5) * HOP, end = (last + 6) * HOP;
    if (start < 0) start = 0;
    if (end > sound->length) end = sound->length;
    memmove(sound->data, sound->data + start, sizeof(float) * (end - start));
    sound->length = end - start;
    for (long i = 0; i < sound->length; i++) if (fabs(sound->data[i]) > peak) peak = fabs(sound->data[i]);
    for (long i = 0; i < sound->length; i++) sound->data[i] *= 0.9 / peak;
}

static void fft(double *re, double *im, int n) {
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= n; len <<= 1) {
        double angle = -2 * M_PI / len;
        for (int i = 0; i < n; i += len) {
            for (int k = 0; k < len / 2; k++) {
                double wr = cos(angle * k), wi = sin(angle * k);
                double xr = re[i + k + len / 2] * wr - im[i + k + len / 2] * wi;
                double xi = re[i + k + len / 2] * wi + im[i + k + len / 2] * wr;
                re[i + k + len / 2] = re[i + k] - xr;
                im[i + k + len / 2] = im[i + k] - xi;
                re[i + k] += xr;
                im[i + k] += xi;
            }
        }
    }
}

static double mel(double hz) { return 2595 * log10(1 + hz / 700); }

/* Mel cepstrum c1..c12 of every frame, less the utterance's mean; returns the frame count. */
static long features(const Sound *sound, double **out) {
    long frames = sound->length >= FRAME ? (sound->length - FRAME) / HOP + 1 : 0;
    double *c = calloc(frames * COEFFS + 1, sizeof(double));
    double edges[FILTERS + 2], re[FFT_SIZE], im[FFT_SIZE], energy[FILTERS];
    for (int m = 0; m < FILTERS + 2; m++) {
        double melHz = mel(80) + (mel(7600) - mel(80)) * m / (FILTERS + 1);
        edges[m] = 700 * (pow(10, melHz / 2595) - 1) * FFT_SIZE / RATE;
    }
    for (long f = 0; f < frames; f++) {
        const float *x = sound->data + f * HOP;
        for (int i = 0; i < FFT_SIZE; i++) {
            re[i] = i < FRAME ? (x[i] - (i ? 0.97 * x[i - 1] : 0)) * (0.54 - 0.46 * cos(2 * M_PI * i / (FRAME - 1))) : 0;
            im[i] = 0;
        }
        fft(re, im, FFT_SIZE);
        for (int m = 0; m < FILTERS; m++) {
            double sum = 1e-10;
            for (int k = (int) edges[m]; k <= (int) edges[m + 2] + 1 && k <= FFT_SIZE / 2; k++) {
                double w = k < edges[m + 1] ? (k - edges[m]) / (edges[m + 1] - edges[m])
                                            : (edges[m + 2] - k) / (edges[m + 2] - edges[m + 1]);
                if (w > 0) sum += w * (re[k] * re[k] + im[k] * im[k]);
            }
            energy[m] = log(sum);
        }
        for (int n = 1; n <= COEFFS; n++) {
            double sum = 0;
            for (int m = 0; m < FILTERS; m++) sum += energy[m] * cos(M_PI * n * (m + 0.5) / FILTERS);
            c[f * COEFFS + n - 1] = sum;
        }
    }
    for (int n = 0; n < COEFFS; n++) {
        double mean = 0;
        for (long f = 0; f < frames; f++) mean += c[f * COEFFS + n];
        for (long f = 0; f < frames; f++) c[f * COEFFS + n] -= mean / frames;
    }
    *out = c;
    return frames;
}

/* Mean frame distance along the cheapest monotone alignment of the two sequences. */
static double dtw(const double *a, long n, const double *b, long m) {
    double *cost = malloc(sizeof(double) * (n + 1) * (m + 1));
    long *steps = malloc(sizeof(long) * (n + 1) * (m + 1));
    for (long i = 0; i <= n; i++) {
        for (long j = 0; j <= m; j++) {
            long at = i * (m + 1) + j;
            if (i == 0 || j == 0) {
                cost[at] = (i == 0 && j == 0) ? 0 : INFINITY;
                steps[at] = 0;
                continue;
            }
            double d = 0;
            for (int k = 0; k < COEFFS; k++) {
                double diff = a[(i - 1) * COEFFS + k] - b[(j - 1) * COEFFS + k];
                d += diff * diff;
            }
            d = sqrt(d);
            long from = at - m - 2;                     /* diagonal */
            if (cost[at - 1] < cost[from]) from = at - 1;
            if (cost[at - m - 1] < cost[from]) from = at - m - 1;
            cost[at] = cost[from] + d;
            steps[at] = steps[from] + 1;
        }
    }
    double mean = cost[(n + 1) * (m + 1) - 1] / steps[(n + 1) * (m + 1) - 1];
    free(cost);
    free(steps);
    return mean;
}

int make_up_voice(const char *src, const char *rec) {
    Sound sound;
    if (read_wav(src, &sound)) return -1;
    make_up(&sound);
    int result = write_wav(rec, &sound);
    free(sound.data);
    return result;
}

double compare_voice(const char *first, const char *second) {
    Sound a, b;
    double *fa = NULL, *fb = NULL, distance = FAR;
    int bad = read_wav(first, &a) | read_wav(second, &b);
    long n = features(&a, &fa), m = features(&b, &fb);
    /* One take more than twice as long as the other is not the same word. */
    if (!bad && n > 0 && m > 0 && n <= 2 * m && m <= 2 * n) distance = SCALE * dtw(fa, n, fb, m);
    free(a.data);
    free(b.data);
    free(fa);
    free(fb);
    return distance;
}

JNIEXPORT void JNICALL Java_com_example_until_RecogrationUntil_MakeUpVoice(JNIEnv *env, jobject self, jstring src, jstring rec) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL), *r = (*env)->GetStringUTFChars(env, rec, NULL);
    make_up_voice(s, r);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, rec, r);
}

JNIEXPORT jdouble JNICALL Java_com_example_until_RecogrationUntil_CompareVoice(JNIEnv *env, jobject self, jstring first, jstring second) {
    const char *a = (*env)->GetStringUTFChars(env, first, NULL), *b = (*env)->GetStringUTFChars(env, second, NULL);
    double distance = compare_voice(a, b);
    (*env)->ReleaseStringUTFChars(env, first, a);
    (*env)->ReleaseStringUTFChars(env, second, b);
    return distance;
}
