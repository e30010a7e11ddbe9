// Stand-in for the Meizu pay SDK's pay scenes, registered by index.
package com.meizu.flyme.indpay.process.pay.scene;

import android.util.SparseArray;

public class PayScene {

    public final String name;

    public PayScene(String name) {
        this.name = name;
    }

    public static class Registry {
        private static final SparseArray<PayScene> SCENES = new SparseArray<>();

        static {
            SCENES.put(0, new PayScene("order"));
        }

        public static PayScene get(int index) {
            return SCENES.get(index);
        }
    }
}
