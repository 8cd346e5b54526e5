package studio.evvadex.ahal.ui.mvvm

/**
 * The model side of a screen's view model.
 */
interface AhalModel
