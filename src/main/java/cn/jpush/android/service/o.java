/*
 * Dispatches messages on the given looper's thread to the owning n object, picking the target call
 * by the message's what code and reading arguments from obj, arg1 or the data Bundle. The owner is
 * held only weakly, so a message that arrives after it is gone is dropped. Codes 7403 and 7404
 * resolve obj as a Long key through owner.a before forwarding, and the string table z is filled
 * once, when the class loads, before any message uses it.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.util.ac;

import java.lang.ref.WeakReference;

final class o extends Handler {
    private static final String[] z;
    /**
     * Weak, so messages still queued on this handler do not keep the owner reachable.
     */
    private WeakReference<n> a;

    // Decodes the string table by XOR-ing each char with a five-byte key
    static {
        String[] table = new String[5];
        String encoded = "";
        // Walks from -1 up to 3, and at each step picks the table slot that the string just
        // decoded goes into.
        int state = -1;
        int index = 0;
        decode:
        while(true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int xorPending = 1;
            int pos = 0;
            shortString: {
                // Strings of length zero or one start with the XOR step; longer ones start with
                // the bounds check, and the two steps then take turns.
                if (length <= 1) {
                    pos = 0;
                    break shortString;
                }
                xorPending = 0;
            }
            while(true) {
                if (xorPending == 0) {
                    if (length <= pos) {
                        String decoded = new String(chars).intern();
                        // Each case stores the decoded string, moves index and state one step on
                        // and loads the next input; case 3 fills slot 4, publishes the table to z
                        // and ends the whole loop.
                        switch(state) {
                            case 3: {
                                table[index] = decoded;
                                z = table;
                                break decode;
                            }
                            case 2: {
                                table[index] = decoded;
                                index = 4;
                                state = 3;
                                encoded = "";
                                break;
                            }
                            case 1: {
                                table[index] = decoded;
                                state = 2;
                                index = 3;
                                encoded = "";
                                break;
                            }
                            case 0: {
                                table[index] = decoded;
                                state = 1;
                                index = 2;
                                encoded = "";
                                break;
                            }
                            default: {
                                table[index] = decoded;
                                state = 0;
                                index = 1;
                                encoded = "";
                            }
                        }
                        break;
                    } else {
                        xorPending = 1;
                    }
                } else {
                    char c = chars[pos];
                    int keyIndex = pos % 5;
                    // The key byte cycles with position: pos 7 gives keyIndex 2, so that char is
                    // XOR-ed with 72.
                    chars[pos] = (char)(((keyIndex == 0) ? 99 : ((keyIndex == 1) ? 111 : ((keyIndex == 2) ? 72 : ((keyIndex == 3) ? 44 : 9)))) ^ c);
                    pos = pos + 1;
                    xorPending = 0;
                }
            }
        }
    }

    public o(Looper looper, n owner) {
        super(looper);
        this.a = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Remnant of a stripped log call
        new StringBuilder(z[2]).append(Thread.currentThread().getId());
        ac.a();
        n owner = this.a.get();
        // Owner already collected: the message is discarded after ac.b().
        if (owner == null) {
            ac.b();
        } else {
            switch(message.what) {
                case 7401: {
                    // A null obj is reported through ac.d with z[3] and z[0], and nothing is
                    // forwarded.
                    if (message.obj == null) {
                        ac.d(z[3], z[0]);
                        break;
                    } else {
                        // obj must be a cn.jpush.b.a.a.h; any other type throws ClassCastException
                        // here.
                        n.access$7000(owner, (cn.jpush.b.a.a.h) message.obj, message.arg1);
                        break;
                    }
                }
                case 7405: {
                    n.access$7800(owner);
                    break;
                }
                case 7404: {
                    // obj must be a Long key; a key with no entry in owner.a is reported through
                    // ac.d() instead of being forwarded.
                    Long key = (Long)message.obj;
                    p entry = (p)owner.a.get(key);
                    if (entry == null) {
                        ac.d();
                    } else {
                        n.access$5500(owner, entry);
                    }
                    break;
                }
                case 7403: {
                    Long key = (Long)message.obj;
                    p entry = (p)owner.a.get(key);
                    if (entry == null) {
                        ac.d();
                    } else {
                        n.access$8300(owner, entry);
                    }
                    break;
                }
                case 7402: {
                    // Bundle.getLong yields 0 when z[1] is absent, and the payload is passed on
                    // unchecked, even when it is null.
                    long id = message.getData().getLong(z[1]);
                    Object payload = message.obj;
                    n.access$5400(owner, id, payload);
                    break;
                }
                default: {
                    // Remnant of a stripped log call
                    new StringBuilder(z[4]).append(message.what);
                    // An unrecognised what code is only reported and is not forwarded.
                    ac.d();
                }
            }
        }
    }
}
