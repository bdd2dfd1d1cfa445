/*
 * Stand-in for the packed-library natives (VFS). The packed asset is a tar archive (ustar) whose
 * entries are the library files, e.g. "x86_64/libyuv.so": nativeInit unpacks it next to itself,
 * nativeDeinit removes what it unpacked and the archive, nativeLoad loads the named entries into
 * the process (dlopen, global symbols) without leaving them on disk.
 */
#include <dlfcn.h>
#include <errno.h>
#include <sys/stat.h>
#include <unistd.h>
#include "acs.h"

#define VFS(name) Java_com_cylara_acsdk_vfs_VFS_##name

typedef int (*entry_fn)(FILE *f, const char *name, long size, char type, void *ctx);

static long octal(const char *p, int n) {
    long v = 0;
    for (int i = 0; i < n && p[i]; i++)
        if (p[i] >= '0' && p[i] <= '7') v = v * 8 + (p[i] - '0');
    return v;
}

/* Calls fn for each entry with the stream at its data; stops when fn returns non-zero. */
static int each_entry(const char *archive, entry_fn fn, void *ctx) {
    unsigned char h[512];
    char name[260];
    FILE *f = fopen(archive, "rb");
    int rc = 0;
    if (!f) return -1;
    while (fread(h, 1, 512, f) == 512 && h[0]) {
        long size = octal((char *) h + 124, 12);
        if (h[345]) snprintf(name, sizeof name, "%.155s/%.100s", h + 345, h);
        else snprintf(name, sizeof name, "%.100s", h);
        long next = ftell(f) + (size + 511) / 512 * 512;
        if ((rc = fn(f, name, size, (char) h[156], ctx)) != 0) break;
        fseek(f, next, SEEK_SET);
    }
    fclose(f);
    return rc;
}

static void parent_dirs(const char *path) {
    char tmp[1400];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++)
        if (*p == '/') { *p = 0; mkdir(tmp, 0700); *p = '/'; }
}

static int copy_out(FILE *f, long size, const char *path) {
    char buf[65536];
    parent_dirs(path);
    FILE *o = fopen(path, "wb");
    if (!o) return -1;
    while (size > 0) {
        size_t n = fread(buf, 1, size < (long) sizeof buf ? (size_t) size : sizeof buf, f);
        if (n == 0) break;
        fwrite(buf, 1, n, o);
        size -= (long) n;
    }
    fclose(o);
    chmod(path, 0700);
    return size == 0 ? 0 : -1;
}

static void dir_of(const char *file, char *dir, size_t n) {
    snprintf(dir, n, "%s", file);
    char *slash = strrchr(dir, '/');
    if (slash) *slash = 0; else snprintf(dir, n, ".");
}

static int unpack_entry(FILE *f, const char *name, long size, char type, void *ctx) {
    char path[1400];
    snprintf(path, sizeof path, "%s/%s", (const char *) ctx, name);
    if (type == '5') { parent_dirs(path); mkdir(path, 0700); }
    else if (type == '0' || type == 0) copy_out(f, size, path);
    return 0;
}

static int remove_entry(FILE *f, const char *name, long size, char type, void *ctx) {
    char path[1400];
    UNUSED(f); UNUSED(size); UNUSED(type);
    snprintf(path, sizeof path, "%s/%s", (const char *) ctx, name);
    unlink(path);
    for (char *slash; (slash = strrchr(path, '/')) && slash > path + strlen(ctx); ) {
        *slash = 0;
        if (rmdir(path) != 0) break;
    }
    return 0;
}

JNIEXPORT void JNICALL VFS(nativeInit)(JNIEnv *e, jclass c, jstring file, jboolean quiet) {
    char path[1024], dir[1024];
    UNUSED(c);
    jstr(e, file, path, sizeof path);
    dir_of(path, dir, sizeof dir);
    if (each_entry(path, unpack_entry, dir) < 0 && !quiet) fprintf(stderr, "VFS: cannot read %s\n", path);
}

JNIEXPORT void JNICALL VFS(nativeDeinit)(JNIEnv *e, jclass c, jstring file, jboolean quiet) {
    char path[1024], dir[1024];
    UNUSED(c); UNUSED(quiet);
    jstr(e, file, path, sizeof path);
    dir_of(path, dir, sizeof dir);
    each_entry(path, remove_entry, dir);
    unlink(path);
}

typedef struct { const char *want; const char *tmp; int found; } LoadCtx;

static int find_entry(FILE *f, const char *name, long size, char type, void *ctx) {
    LoadCtx *l = ctx;
    UNUSED(type);
    if (strcmp(name, l->want) != 0) return 0;
    l->found = copy_out(f, size, l->tmp) == 0;
    return 1;
}

JNIEXPORT void JNICALL VFS(nativeLoad)(JNIEnv *e, jclass c, jstring file, jobjectArray libraries, jboolean quiet) {
    char path[1024], dir[1024], want[512], tmp[1600];
    UNUSED(c);
    jstr(e, file, path, sizeof path);
    dir_of(path, dir, sizeof dir);
    jsize n = libraries ? (*e)->GetArrayLength(e, libraries) : 0;
    for (jsize i = 0; i < n; i++) {
        jstr(e, (*e)->GetObjectArrayElement(e, libraries, i), want, sizeof want);
        const char *base = strrchr(want, '/');
        snprintf(tmp, sizeof tmp, "%s/.load-%d-%s", dir, (int) getpid(), base ? base + 1 : want);
        LoadCtx l = {want, tmp, 0};
        each_entry(path, find_entry, &l);
        void *h = l.found ? dlopen(tmp, RTLD_NOW | RTLD_GLOBAL) : NULL;
        unlink(tmp);
        if (!h && !quiet) {
            char msg[1024];
            snprintf(msg, sizeof msg, "%s: %s", want, l.found ? dlerror() : "not in archive");
            (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/UnsatisfiedLinkError"), msg);
            return;
        }
    }
}
