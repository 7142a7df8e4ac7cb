/*
 * Looks up the status string's action in simStatusMap and returns -1 when the key is absent.
 */
package com.miui.euicc.ui.mvp.presenter

class SimStatusActionLookup(private val simStatus: String) {

    fun invoke(): Int? {
        return if (ESimControllerPresenter.simStatusMap.containsKey(this.simStatus))
            ESimControllerPresenter.simStatusMap.get(this.simStatus)
        else
            -1
    }
}
