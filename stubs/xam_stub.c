/*
 * A stand-in for the native XAM library and the storage system behind it, for builds and tests
 * where neither can be had. It keeps systems, XSets, streams and field iterators in memory under
 * positive handles, and every committed XSet under its XUID, and implements the calls of
 * org.ralraria.xam.natives.XAM_Native. A failure throws a RuntimeException with a "xam/..." text.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define N(type, name) JNIEXPORT type JNICALL Java_org_ralraria_xam_natives_XAM_1Native_##name
#define E JNIEnv *e, jclass c
#define MAGIC "XAMSTUB1"

typedef struct { char *name, *type; int binding, ro; jsize n; char *v; } Field;
typedef struct { Field *f; int n; } List;
enum { SYS = 1, XSET, STREAM, ITER };
typedef struct {
	int kind;
	List cur, saved;	/* XSET: its fields, and those that abandon returns to; ITER: the names in cur */
	jlong xset;		/* STREAM: the XSet it belongs to */
	char *name;		/* STREAM: the field that a write stream sets on close */
	int mode;		/* STREAM: 'r' read, 'w' write, 'i' import; ITER: the next position */
	char *buf;		/* STREAM: its bytes */
	jsize len, pos;
} Obj;

/* Never moved, so that a close from Java's finalizer thread can't race with a new handle. */
static Obj *tab[1 << 22];
static jlong ntab;
static struct { char id[16]; List f; } *kept;
static int nkept;

static void *fail(JNIEnv *e, const char *msg) {
	(*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/RuntimeException"), msg);
	return NULL;
}

static jlong add_obj(int kind) {
	tab[ntab++] = calloc(1, sizeof(Obj));
	tab[ntab - 1]->kind = kind;
	return ntab;
}

static Obj *obj(JNIEnv *e, jlong h, int kind) {
	if (h < 1 || h > ntab || !tab[h - 1] || tab[h - 1]->kind != kind) return fail(e, "xam/invalid handle.");
	return tab[h - 1];
}

static char *cs(JNIEnv *e, jstring s) {
	if (!s) return fail(e, "xam/invalid argument.");
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

static jbyteArray bytes(JNIEnv *e, const char *v, jsize n) {
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *) v);
	return a;
}

/* Fields: lists of them, and a field of an XSet looked up by name. */

static Field *find(List *l, const char *name) {
	for (int i = 0; i < l->n; i++) if (!strcmp(l->f[i].name, name)) return &l->f[i];
	return NULL;
}

static void put(Field *f, const void *v, jsize n) {
	free(f->v);
	f->v = malloc(n + 1);
	memcpy(f->v, v, n);
	f->v[n] = 0;
	f->n = n;
}

static Field *append(List *l, const char *name, const char *type, int binding, int ro, const void *v, jsize n) {
	l->f = realloc(l->f, (l->n + 1) * sizeof *l->f);
	Field *f = &l->f[l->n++];
	*f = (Field) { strdup(name), strdup(type), binding, ro, 0, NULL };
	put(f, v, n);
	return f;
}

static void drop(List *l, int i) {
	free(l->f[i].name);
	free(l->f[i].type);
	free(l->f[i].v);
	memmove(&l->f[i], &l->f[i + 1], (--l->n - i) * sizeof *l->f);
}

static void clear(List *l) {
	while (l->n) drop(l, l->n - 1);
	free(l->f);
	l->f = NULL;
}

static List copy(List *l) {
	List r = { NULL, 0 };
	for (int i = 0; i < l->n; i++) append(&r, l->f[i].name, l->f[i].type, l->f[i].binding, l->f[i].ro, l->f[i].v, l->f[i].n);
	return r;
}

static void release(jlong h) {
	Obj *o = tab[h - 1];
	clear(&o->cur);
	clear(&o->saved);
	free(o->name);
	free(o->buf);
	free(o);
	tab[h - 1] = NULL;
}

/* The named field of XSet h, checked against type where one is given, and against read-only when it is written. */
static Field *field(JNIEnv *e, jlong h, jstring name, const char *type, int write) {
	Obj *x = obj(e, h, XSET);
	char *n = x ? cs(e, name) : NULL;
	if (!n) return NULL;
	Field *f = find(&x->cur, n);
	free(n);
	if (!f) return fail(e, "xam/field not found.");
	if (type && strcmp(f->type, type)) return fail(e, "xam/invalid field type.");
	if (write && f->ro) return fail(e, "xam/field is read only.");
	return f;
}

static Field *create(JNIEnv *e, jlong h, jstring name, jboolean binding, const char *type, const void *v, jsize n) {
	Obj *x = obj(e, h, XSET);
	char *nm = x ? cs(e, name) : NULL;
	Field *f = NULL;
	if (nm && find(&x->cur, nm)) fail(e, "xam/field exists.");
	else if (nm) f = append(&x->cur, nm, type, binding, 0, v, n);
	free(nm);
	return f;
}

/* Creates the field (make) or sets its value. */
static void store(JNIEnv *e, jlong h, jstring name, int make, jboolean binding, const char *type, const void *v, jsize n) {
	Field *f = make ? NULL : field(e, h, name, type, 1);
	if (make) create(e, h, name, binding, type, v, n);
	else if (f) put(f, v, n);
}

static void store_str(JNIEnv *e, jlong h, jstring name, int make, jboolean binding, const char *type, jstring v) {
	char *s = cs(e, v);
	if (s) store(e, h, name, make, binding, type, s, strlen(s));
	free(s);
}

static void store_bytes(JNIEnv *e, jlong h, jstring name, int make, jboolean binding, jbyteArray v) {
	jsize n = (*e)->GetArrayLength(e, v);
	jbyte *b = (*e)->GetByteArrayElements(e, v, NULL);
	store(e, h, name, make, binding, "xam_xuid", b, n);
	(*e)->ReleaseByteArrayElements(e, v, b, JNI_ABORT);
}

static void *get(JNIEnv *e, jlong h, jstring name, const char *type) {
	Field *f = field(e, h, name, type, 0);
	return f ? f->v : NULL;
}

N(void, XAM_1CreateBoolean)(E, jlong h, jstring n, jboolean b, jboolean v) { store(e, h, n, 1, b, "xam_boolean", &v, 1); }
N(void, XAM_1CreateInt)(E, jlong h, jstring n, jboolean b, jlong v) { store(e, h, n, 1, b, "xam_int", &v, sizeof v); }
N(void, XAM_1CreateDouble)(E, jlong h, jstring n, jboolean b, jdouble v) { store(e, h, n, 1, b, "xam_double", &v, sizeof v); }
N(void, XAM_1CreateXUID)(E, jlong h, jstring n, jboolean b, jbyteArray v) { store_bytes(e, h, n, 1, b, v); }
N(void, XAM_1CreateString)(E, jlong h, jstring n, jboolean b, jstring v) { store_str(e, h, n, 1, b, "xam_string", v); }
N(void, XAM_1CreateDatetime)(E, jlong h, jstring n, jboolean b, jstring v) { store_str(e, h, n, 1, b, "xam_datetime", v); }
N(void, XAM_1SetBoolean)(E, jlong h, jstring n, jboolean v) { store(e, h, n, 0, 0, "xam_boolean", &v, 1); }
N(void, XAM_1SetInt)(E, jlong h, jstring n, jlong v) { store(e, h, n, 0, 0, "xam_int", &v, sizeof v); }
N(void, XAM_1SetDouble)(E, jlong h, jstring n, jdouble v) { store(e, h, n, 0, 0, "xam_double", &v, sizeof v); }
N(void, XAM_1SetXUID)(E, jlong h, jstring n, jbyteArray v) { store_bytes(e, h, n, 0, 0, v); }
N(void, XAM_1SetString)(E, jlong h, jstring n, jstring v) { store_str(e, h, n, 0, 0, "xam_string", v); }
N(void, XAM_1SetDatetime)(E, jlong h, jstring n, jstring v) { store_str(e, h, n, 0, 0, "xam_datetime", v); }

N(jboolean, XAM_1GetBoolean)(E, jlong h, jstring n) { jboolean *v = get(e, h, n, "xam_boolean"); return v ? *v : 0; }
N(jlong, XAM_1GetInt)(E, jlong h, jstring n) { jlong *v = get(e, h, n, "xam_int"); return v ? *v : 0; }
N(jdouble, XAM_1GetDouble)(E, jlong h, jstring n) { jdouble *v = get(e, h, n, "xam_double"); return v ? *v : 0; }
N(jstring, XAM_1GetString)(E, jlong h, jstring n) { char *v = get(e, h, n, "xam_string"); return v ? (*e)->NewStringUTF(e, v) : NULL; }
N(jstring, XAM_1GetDatetime)(E, jlong h, jstring n) { char *v = get(e, h, n, "xam_datetime"); return v ? (*e)->NewStringUTF(e, v) : NULL; }
N(jbyteArray, XAM_1GetXUID)(E, jlong h, jstring n) { Field *f = field(e, h, n, "xam_xuid", 0); return f ? bytes(e, f->v, f->n) : NULL; }

N(void, XAM_1SetFieldAsBinding)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); if (f) f->binding = 1; }
N(void, XAM_1SetFieldAsNonbinding)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); if (f) f->binding = 0; }
N(jstring, XAM_1GetFieldType)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); return f ? (*e)->NewStringUTF(e, f->type) : NULL; }
N(jlong, XAM_1GetFieldLength)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); return f ? f->n : 0; }
N(jboolean, XAM_1GetFieldBinding)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); return f && f->binding; }
N(jboolean, XAM_1GetFieldReadOnly)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 0); return f && f->ro; }
N(void, XAM_1DeleteField)(E, jlong h, jstring n) { Field *f = field(e, h, n, NULL, 1); if (f) drop(&tab[h - 1]->cur, f - tab[h - 1]->cur.f); }

N(jboolean, XAM_1ContainsField)(E, jlong h, jstring name) {
	Obj *x = obj(e, h, XSET);
	char *n = x ? cs(e, name) : NULL;
	jboolean r = n && find(&x->cur, n);
	free(n);
	return r;
}

/* Field iterators: the names that began with the prefix when the iterator was opened. */

N(jlong, XAM_1OpenFieldIterator)(E, jlong h, jstring prefix) {
	Obj *x = obj(e, h, XSET);
	char *p = x ? cs(e, prefix) : NULL;
	if (!p) return 0;
	jlong it = add_obj(ITER);
	for (int i = 0; i < x->cur.n; i++)
		if (!strncmp(x->cur.f[i].name, p, strlen(p))) append(&tab[it - 1]->cur, x->cur.f[i].name, "", 0, 0, "", 0);
	free(p);
	return it;
}

N(jboolean, XIterator_1HasNext)(E, jlong h) { Obj *it = obj(e, h, ITER); return it && it->mode < it->cur.n; }

N(jstring, XIterator_1Next)(E, jlong h) {
	Obj *it = obj(e, h, ITER);
	if (it && it->mode >= it->cur.n) return fail(e, "xam/no more fields.");
	return it ? (*e)->NewStringUTF(e, it->cur.f[it->mode++].name) : NULL;
}

N(void, XIterator_1Close)(E, jlong h) { if (obj(e, h, ITER)) release(h); }

/* Streams: a read stream holds a copy of its bytes; a write stream sets its field, an import stream adds its fields, on close. */

static void grow(Obj *s, const void *v, jsize n) {
	s->buf = realloc(s->buf, s->len + n + 1);
	memcpy(s->buf + s->len, v, n);
	s->len += n;
}

static jlong stream(jlong x, int mode, const char *name, const char *v, jsize n) {
	jlong h = add_obj(STREAM);
	Obj *s = tab[h - 1];
	s->xset = x;
	s->mode = mode;
	s->name = name ? strdup(name) : NULL;
	grow(s, v, n);
	return h;
}

N(jlong, XAM_1CreateXStream)(E, jlong h, jstring name, jboolean b, jstring type) {
	char *t = cs(e, type);
	Field *f = t ? create(e, h, name, b, t, "", 0) : NULL;
	free(t);
	return f ? stream(h, 'w', f->name, "", 0) : 0;
}

static jlong open_stream(JNIEnv *e, jlong h, jstring name, jstring intent) {
	char *i = cs(e, intent);
	if (!i) return 0;
	int mode = !strcmp(i, "read") ? 'r' : !strcmp(i, "write") ? 'w' : 0;
	free(i);
	if (!mode) return (jlong) fail(e, "xam/invalid intent.");
	Field *f = field(e, h, name, NULL, mode == 'w');
	return !f ? 0 : mode == 'r' ? stream(h, 'r', NULL, f->v, f->n) : stream(h, 'w', f->name, "", 0);
}

N(jlong, XAM_1OpenXStream)(E, jlong h, jstring name, jstring intent) { return open_stream(e, h, name, intent); }

N(jlong, XSet_1OpenExportXStream)(E, jlong h) {
	Obj *x = obj(e, h, XSET);
	if (!x) return 0;
	jlong sh = stream(h, 'r', NULL, MAGIC, 8);
	for (int i = 0; i < x->cur.n; i++) {
		Field *f = &x->cur.f[i];
		char flags[2] = { f->binding, f->ro };
		grow(tab[sh - 1], f->name, strlen(f->name) + 1);
		grow(tab[sh - 1], f->type, strlen(f->type) + 1);
		grow(tab[sh - 1], flags, 2);
		grow(tab[sh - 1], &f->n, sizeof f->n);
		grow(tab[sh - 1], f->v, f->n);
	}
	return sh;
}

N(jlong, XSet_1OpenImportXStream)(E, jlong h) { return obj(e, h, XSET) ? stream(h, 'i', NULL, "", 0) : 0; }

N(jlong, XStream_1Read)(E, jlong h, jbyteArray buf) {
	Obj *s = obj(e, h, STREAM);
	if (!s) return 0;
	if (s->mode != 'r') return (jlong) fail(e, "xam/invalid intent.");
	if (s->pos == s->len) return -1;
	jsize n = (*e)->GetArrayLength(e, buf);
	if (n > s->len - s->pos) n = s->len - s->pos;
	(*e)->SetByteArrayRegion(e, buf, 0, n, (const jbyte *) s->buf + s->pos);
	s->pos += n;
	return n;
}

N(void, XStream_1Write)(E, jlong h, jbyteArray buf) {
	Obj *s = obj(e, h, STREAM);
	if (s && s->mode == 'r') fail(e, "xam/invalid intent.");
	if (!s || s->mode == 'r') return;
	jsize n = (*e)->GetArrayLength(e, buf);
	jbyte *b = (*e)->GetByteArrayElements(e, buf, NULL);
	grow(s, b, n);
	(*e)->ReleaseByteArrayElements(e, buf, b, JNI_ABORT);
}

/* Adds the fields of an export to x, in place of any of the same name; bytes that are no export add nothing. */
static void import(JNIEnv *e, Obj *x, Obj *s) {
	List in = { NULL, 0 };
	char *p = s->buf + 8, *end = s->buf + s->len;
	int ok = s->len >= 8 && !memcmp(s->buf, MAGIC, 8);
	while (ok && p < end) {
		char *nz = memchr(p, 0, end - p), *tz = nz ? memchr(nz + 1, 0, end - nz - 1) : NULL;
		jsize n = -1;
		if (tz && end - tz > 2 + (long) sizeof n) memcpy(&n, tz + 3, sizeof n);
		if (!(ok = n >= 0 && end - (tz + 3 + sizeof n) >= n)) break;
		append(&in, p, nz + 1, tz[1], tz[2], tz + 3 + sizeof n, n);
		p = tz + 3 + sizeof n + n;
	}
	if (!ok) fail(e, "xam/invalid import.");
	for (int i = 0; ok && i < in.n; i++) {
		Field *f = &in.f[i], *old = find(&x->cur, f->name);
		if (old) drop(&x->cur, old - x->cur.f);
		append(&x->cur, f->name, f->type, f->binding, f->ro, f->v, f->n);
	}
	clear(&in);
}

N(void, XStream_1Close)(E, jlong h) {
	Obj *s = obj(e, h, STREAM), *x = s && s->mode != 'r' ? obj(e, s->xset, XSET) : NULL;
	Field *f = x && s->mode == 'w' ? find(&x->cur, s->name) : NULL;
	if (f) put(f, s->buf, s->len);
	else if (x && s->mode == 'w') fail(e, "xam/field not found.");
	if (x && s->mode == 'i') import(e, x, s);
	if (s) release(h);
}

/* Systems, commit, abandon and close. */

N(jlong, XAM_1Connect)(E, jstring xri) { return xri ? add_obj(SYS) : (jlong) fail(e, "xam/invalid argument."); }

N(jlong, XSystem_1CreateXSet)(E, jlong sys) { return obj(e, sys, SYS) ? add_obj(XSET) : 0; }

N(jlong, XSystem_1OpenXSet)(E, jlong sys, jbyteArray xuid) {
	char id[16];
	if (!obj(e, sys, SYS)) return 0;
	int ok = (*e)->GetArrayLength(e, xuid) == sizeof id;
	if (ok) (*e)->GetByteArrayRegion(e, xuid, 0, sizeof id, (jbyte *) id);
	for (int i = 0; ok && i < nkept; i++) {
		if (memcmp(kept[i].id, id, sizeof id)) continue;
		jlong h = add_obj(XSET);
		tab[h - 1]->cur = copy(&kept[i].f);
		tab[h - 1]->saved = copy(&kept[i].f);
		return h;
	}
	return (jlong) fail(e, "xam/xuid not found.");
}

static jbyteArray commit(JNIEnv *e, jlong h) {
	Obj *x = obj(e, h, XSET);
	if (!x) return NULL;
	long long serial = ++nkept;
	kept = realloc(kept, nkept * sizeof *kept);
	memcpy(kept[nkept - 1].id, "XAMXUID:", 8);
	memcpy(kept[nkept - 1].id + 8, &serial, 8);
	kept[nkept - 1].f = copy(&x->cur);
	clear(&x->saved);
	x->saved = copy(&x->cur);
	return bytes(e, kept[nkept - 1].id, 16);
}

N(jbyteArray, XSet_1Commit)(E, jlong h) { return commit(e, h); }

N(void, XSet_1Abandon)(E, jlong h) {
	Obj *x = obj(e, h, XSET);
	if (!x) return;
	clear(&x->cur);
	x->cur = copy(&x->saved);
}

N(void, XSet_1Close)(E, jlong h) { if (obj(e, h, XSET)) release(h); }

/* Builds an XAsyncImpl with the result of an operation that has completed, and hands it to the listener. */
static jobject async(JNIEnv *e, jobject listener, jbyteArray xuid, jlong xstream) {
	if ((*e)->ExceptionCheck(e)) return NULL;
	jclass ac = (*e)->FindClass(e, "org/ralraria/xam/XAsyncImpl");
	jobject a = (*e)->NewObject(e, ac, (*e)->GetMethodID(e, ac, "<init>", "([BJ)V"), xuid, xstream);
	jclass lc = listener ? (*e)->GetObjectClass(e, listener) : NULL;
	if (lc) (*e)->CallVoidMethod(e, listener, (*e)->GetMethodID(e, lc, "completed", "(Lorg/ralraria/xam/XAsync;)V"), a);
	return a;
}

N(jobject, XSet_1AsyncCommit)(E, jlong h, jlong timeout, jobject l) { return async(e, l, commit(e, h), 0); }

N(jobject, XAM_1AsyncOpenXStream)(E, jlong h, jstring name, jstring intent, jlong timeout, jobject l) {
	return async(e, l, NULL, open_stream(e, h, name, intent));
}

/* Policies, retention and jobs: read-only fields that the stand-in writes; pattern names one, with arg for its %s. */

static char *sysname(JNIEnv *e, const char *pattern, jstring arg) {
	char *a = arg ? cs(e, arg) : strdup(""), *name = NULL;
	if (a && asprintf(&name, pattern, a) < 0) name = NULL;
	free(a);
	return name;
}

/* A value already there is replaced only where over is set. */
static void sys(JNIEnv *e, jlong h, const char *pattern, jstring arg, const char *type, const void *v, jsize n, jboolean over) {
	Obj *x = obj(e, h, XSET);
	char *name = x ? sysname(e, pattern, arg) : NULL;
	Field *f = name ? find(&x->cur, name) : NULL;
	if (name && !f) append(&x->cur, name, type, 0, 1, v, n);
	if (f && over) {
		put(f, v, n);
		free(f->type);
		f->type = strdup(type);
		f->ro = 1;
	}
	free(name);
}

static void policy(JNIEnv *e, jlong h, const char *pattern, jstring arg, jstring p, jboolean over) {
	char *s = cs(e, p);
	if (s) sys(e, h, pattern, arg, "xam_string", s, strlen(s), over);
	free(s);
}

/* The value of the field, or NULL where there is none of that type. */
static void *actual(JNIEnv *e, jlong h, const char *pattern, jstring arg, const char *type) {
	Obj *x = obj(e, h, XSET);
	char *name = x ? sysname(e, pattern, arg) : NULL;
	Field *f = name ? find(&x->cur, name) : NULL;
	free(name);
	return f && !strcmp(f->type, type) ? f->v : NULL;
}

static void reset(JNIEnv *e, jlong h, const char *prefix) {
	Obj *x = obj(e, h, XSET);
	for (int i = x ? x->cur.n - 1 : -1; i >= 0; i--) if (!strncmp(x->cur.f[i].name, prefix, strlen(prefix))) drop(&x->cur, i);
}

N(void, XSet_1ApplyManagementPolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.management.policy", NULL, p, r); }
N(void, XSet_1ApplyStoragePolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.storage.policy", NULL, p, r); }
N(void, XSet_1ApplyAccessPolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.access.policy", NULL, p, r); }
N(void, XSet_1ApplyAutoDeletePolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.management.autodelete.policy", NULL, p, r); }
N(void, XSet_1ApplyShredPolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.management.shred.policy", NULL, p, r); }
N(void, XSet_1SetAutoDelete)(E, jlong h, jboolean r, jboolean v) { sys(e, h, ".xset.management.autodelete", NULL, "xam_boolean", &v, 1, r); }
N(void, XSet_1SetShred)(E, jlong h, jboolean r, jboolean v) { sys(e, h, ".xset.management.shred", NULL, "xam_boolean", &v, 1, r); }
N(jboolean, XSet_1GetActualAutoDelete)(E, jlong h) { jboolean *v = actual(e, h, ".xset.management.autodelete", NULL, "xam_boolean"); return v && *v; }
N(jboolean, XSet_1GetActualShred)(E, jlong h) { jboolean *v = actual(e, h, ".xset.management.shred", NULL, "xam_boolean"); return v && *v; }
N(void, XSet_1ResetManagementFields)(E, jlong h) { reset(e, h, ".xset.management."); }
N(void, XSet_1ResetAccessFields)(E, jlong h) { reset(e, h, ".xset.access."); }

N(void, XSet_1CreateRetention)(E, jlong h, jboolean r, jstring n) { policy(e, h, ".xset.retention.list.%s", n, n, r); }
N(void, XSet_1SetRetentionEnabledFlag)(E, jlong h, jstring n, jboolean r, jboolean v) { sys(e, h, ".xset.retention.%s.enabled", n, "xam_boolean", &v, 1, r); }
N(void, XSet_1ApplyRetentionEnabledPolicy)(E, jlong h, jstring n, jboolean r, jstring p) { policy(e, h, ".xset.retention.%s.enabled.policy", n, p, r); }
N(void, XSet_1SetRetentionDuration)(E, jlong h, jstring n, jboolean r, jlong v) { sys(e, h, ".xset.retention.%s.duration", n, "xam_int", &v, sizeof v, r); }
N(void, XSet_1ApplyRetentionDurationPolicy)(E, jlong h, jstring n, jboolean r, jstring p) { policy(e, h, ".xset.retention.%s.duration.policy", n, p, r); }
N(void, XSet_1SetBaseRetention)(E, jlong h, jboolean r, jlong v) { sys(e, h, ".xset.retention.base.duration", NULL, "xam_int", &v, sizeof v, r); }
N(void, XSet_1ApplyBaseRetentionPolicy)(E, jlong h, jboolean r, jstring p) { policy(e, h, ".xset.retention.base.policy", NULL, p, r); }
N(jlong, XSet_1GetActualRetentionDuration)(E, jlong h, jstring n) { jlong *v = actual(e, h, ".xset.retention.%s.duration", n, "xam_int"); return v ? *v : 0; }
N(jboolean, XSet_1GetActualRetentionEnabled)(E, jlong h, jstring n) { jboolean *v = actual(e, h, ".xset.retention.%s.enabled", n, "xam_boolean"); return v && *v; }

N(void, XSet_1SetRetentionStarttime)(E, jlong h, jstring n, jboolean r) {
	char t[32];
	time_t now = time(NULL);
	strftime(t, sizeof t, "%Y-%m-%dT%H:%M:%S.000Z", gmtime(&now));
	sys(e, h, ".xset.retention.%s.starttime", n, "xam_datetime", t, strlen(t), r);
}

N(void, XSet_1SubmitJob)(E, jlong h) {
	Obj *x = obj(e, h, XSET);
	if (x && !find(&x->cur, ".xam.job.command")) fail(e, "xam/no job command.");
	else if (x) sys(e, h, ".xam.job.status", NULL, "xam_string", "running", 7, 1);
}

N(void, XSet_1HaltJob)(E, jlong h) {
	Obj *x = obj(e, h, XSET);
	Field *f = x ? find(&x->cur, ".xam.job.status") : NULL;
	if (x && (!f || strcmp(f->v, "running"))) fail(e, "xam/job not running.");
	else if (x) sys(e, h, ".xam.job.status", NULL, "xam_string", "halted", 6, 1);
}
