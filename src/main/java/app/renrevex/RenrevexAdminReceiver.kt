package app.renrevex

import android.app.admin.DeviceAdminReceiver

/**
 * Receptor de Gerenciamento de Dispositivo.
 */
class RenrevexAdminReceiver : DeviceAdminReceiver()
