/*
 * Stand-in native layer: the key/value store that replaces the remote player's config store.
 * It keeps every value it is given (per section and key) and returns it when read.
 */
#include <pthread.h>
#include "acs.h"

typedef struct Entry {
    int sec;
    char *key;
    int is_str;
    int ival;
    char *sval;
    struct Entry *next;
} Entry;

static Entry *head;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Entry *find(int sec, const char *key, int create) {
    Entry *it;
    for (it = head; it; it = it->next)
        if (it->sec == sec && strcmp(it->key, key) == 0) return it;
    if (!create) return NULL;
    it = calloc(1, sizeof(Entry));
    it->sec = sec;
    it->key = strdup(key);
    it->next = head;
    head = it;
    return it;
}

void store_set_int(int sec, const char *key, int value) {
    pthread_mutex_lock(&lock);
    Entry *it = find(sec, key, 1);
    free(it->sval);
    it->sval = NULL;
    it->is_str = 0;
    it->ival = value;
    pthread_mutex_unlock(&lock);
}

void store_add_int(int sec, const char *key, int delta) {
    pthread_mutex_lock(&lock);
    Entry *it = find(sec, key, 1);
    it->ival += delta;
    pthread_mutex_unlock(&lock);
}

int store_get_int(int sec, const char *key, int def) {
    pthread_mutex_lock(&lock);
    Entry *it = find(sec, key, 0);
    int v = !it ? def : it->is_str ? atoi(it->sval) : it->ival;
    pthread_mutex_unlock(&lock);
    return v;
}

void store_set_str(int sec, const char *key, const char *value) {
    pthread_mutex_lock(&lock);
    Entry *it = find(sec, key, value != NULL);
    if (it && value) {
        free(it->sval);
        it->sval = strdup(value);
        it->is_str = 1;
    } else if (it) {
        Entry **pp = &head;
        while (*pp != it) pp = &(*pp)->next;
        *pp = it->next;
        free(it->key);
        free(it->sval);
        free(it);
    }
    pthread_mutex_unlock(&lock);
}

int store_get_str(int sec, const char *key, char *buf, size_t n) {
    pthread_mutex_lock(&lock);
    Entry *it = find(sec, key, 0);
    if (it) {
        if (it->is_str) snprintf(buf, n, "%s", it->sval);
        else snprintf(buf, n, "%d", it->ival);
    }
    pthread_mutex_unlock(&lock);
    return it != NULL;
}

static void append(char **out, size_t *len, size_t *cap, const char *s) {
    size_t n = strlen(s);
    if (*len + n + 1 > *cap) {
        *cap = (*len + n + 1) * 2;
        *out = realloc(*out, *cap);
    }
    memcpy(*out + *len, s, n + 1);
    *len += n;
}

static void append_quoted(char **out, size_t *len, size_t *cap, const char *s) {
    char c[8];
    append(out, len, cap, "\"");
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') snprintf(c, sizeof c, "\\%c", *s);
        else if ((unsigned char) *s < 0x20) snprintf(c, sizeof c, "\\u%04x", *s);
        else snprintf(c, sizeof c, "%c", *s);
        append(out, len, cap, c);
    }
    append(out, len, cap, "\"");
}

char *store_json(void) {
    size_t len = 0, cap = 256;
    char *out = malloc(cap), num[32];
    out[0] = 0;
    append(&out, &len, &cap, "{");
    pthread_mutex_lock(&lock);
    int first_sec = 1;
    for (int sec = 0; sec < 32; sec++) {
        int first = 1;
        for (Entry *it = head; it; it = it->next) {
            if (it->sec != sec) continue;
            if (first) {
                snprintf(num, sizeof num, "%s\"%d\":{", first_sec ? "" : ",", sec);
                append(&out, &len, &cap, num);
                first_sec = 0;
            } else {
                append(&out, &len, &cap, ",");
            }
            first = 0;
            append_quoted(&out, &len, &cap, it->key);
            append(&out, &len, &cap, ":");
            if (it->is_str) append_quoted(&out, &len, &cap, it->sval);
            else {
                snprintf(num, sizeof num, "%d", it->ival);
                append(&out, &len, &cap, num);
            }
        }
        if (!first) append(&out, &len, &cap, "}");
    }
    pthread_mutex_unlock(&lock);
    append(&out, &len, &cap, "}");
    return out;
}
