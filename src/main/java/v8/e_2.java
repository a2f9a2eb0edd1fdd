/*
 * Declares an element interface whose key is the single object m, plus static helpers that look up
 * or remove that element by key. Both helpers defer a v8.b_2 key to its a and b methods, and
 * otherwise compare the key with m by identity.
 */
package v8;

public interface e_2 extends f_2.b_2 {
    e_2.b_2 m = e_2.b_2.n;

    <T> d_2<T> Y(d_2<? super T> target);

    void u(d_2<?> target);

    final class b_2 implements f_2.c_2<e_2> {
        static final e_2.b_2 n = new e_2.b_2();

        /**
         * The private constructor keeps n the only instance, which the identity checks against m
         * rely on.
         */
        private b_2() {
        }
    }

    final class a_2 {

        /**
         * Returns the element when the key is m. For a v8.b_2 key it returns baseKey.b's result
         * only when baseKey.a accepts the element's key and that result is non-null, else null.
         */
        public static <E extends f_2.b_2> E a(e_2 element, f_2.c_2<E> key) {
            e9.f_2.d(element, "this");
            e9.f_2.d(key, "key");
            boolean polymorphicKey = key instanceof v8.b_2;
            f_2.b_2 result = null;
            if (polymorphicKey) {
                v8.b_2 baseKey = (v8.b_2) key;
                if (baseKey.a(element.getKey())) {
                    f_2.b_2 cast = baseKey.b(element);
                    if (cast instanceof f_2.b_2) {
                        result = cast;
                    }
                }
                return (E) result;
            }
            return e_2.m != key ? null : (E) element;
        }

        /**
         * Returns g_2.n when the key matches as in a, and otherwise returns the element itself.
         */
        public static f_2 b(e_2 element, f_2.c_2<?> key) {
            f_2 context = element;
            e9.f_2.d(element, "this");
            e9.f_2.d(key, "key");
            if (key instanceof v8.b_2) {
                v8.b_2 baseKey = (v8.b_2) key;
                return baseKey.a(element.getKey()) && baseKey.b(element) != null ? g_2.n : context;
            }
            return e_2.m == key ? g_2.n : context;
        }
    }
}
