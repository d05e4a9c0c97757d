package ru.welbezo.app

import java.util.Base64
import org.json.JSONObject

/** Срок жизни access-токена по полю `exp` JWT. */
object AccessJwt {
    /** true, если токена нет, он не читается или его `exp` (секунды) не позже [nowSec]. */
    fun expired(token: String?, nowSec: Long): Boolean {
        val parts = token?.split('.') ?: return true
        if (parts.size != 3) return true
        val exp = runCatching {
            JSONObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).getLong("exp")
        }.getOrNull() ?: return true
        return exp <= nowSec
    }
}
