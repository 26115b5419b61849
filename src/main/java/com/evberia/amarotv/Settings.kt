package com.evberia.amarotv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The licence details, and parental control: switching it on takes a new PIN; changing the PIN
 * and switching it off take the current one.
 */
@Composable
fun Settings(license: AppLicenseState) {
    val context = LocalContext.current
    val dates = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "BR"))
    var enabled by remember { mutableStateOf(ParentalControlStore.isEnabled(context)) }
    val currentPin = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    val done = { text: String ->
        message = text
        currentPin.value = ""
        newPin.value = ""
    }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Licença", style = MaterialTheme.typography.titleLarge)
        Text("ID do aparelho: ${license.deviceId}")
        Text("Situação: " + when (license.state) { "trial" -> "teste"; "active" -> "ativa"; else -> "expirada" })
        if (license.state == "active") {
            Text("Válida até: ${dates.format(Date(license.validUntil))}")
        } else {
            Text("Teste até: ${dates.format(Date(license.trialEndsAt))}")
        }
        if (license.message.isNotBlank()) Text(license.message)
        Text("Controle parental", style = MaterialTheme.typography.titleLarge)
        Text(if (enabled) "Ativado" else "Desativado")
        if (enabled) PinField("PIN atual", currentPin)
        PinField("Novo PIN", newPin)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            if (!enabled) {
                Button(onClick = {
                    if (newPin.value.isBlank()) {
                        done("Informe um PIN.")
                    } else {
                        ParentalControlStore.enable(context, newPin.value)
                        enabled = true
                        done("Controle parental ativado.")
                    }
                }) { Text("Ativar") }
            } else {
                Button(onClick = {
                    when {
                        currentPin.value != ParentalControlStore.getPin(context) -> done("PIN incorreto.")
                        newPin.value.isBlank() -> done("Informe um PIN.")
                        else -> {
                            ParentalControlStore.changePin(context, newPin.value)
                            done("PIN alterado.")
                        }
                    }
                }) { Text("Alterar PIN") }
                Button(onClick = {
                    if (currentPin.value != ParentalControlStore.getPin(context)) {
                        done("PIN incorreto.")
                    } else {
                        ParentalControlStore.disable(context)
                        enabled = false
                        done("Controle parental desativado.")
                    }
                }) { Text("Desativar") }
            }
        }
        if (message.isNotEmpty()) Text(message)
    }
}
