/*
 * Holds a read-only snapshot of a quiz game: progress, error limits, the current prompt and picks,
 * the result and reward, and duel or event details.
 */
package net.valdator.hud.client.plus

class QuizInfo(
  val game: String, val index: Int, val total: Int,
  val correct: Int, val errors: Int, val maxErrors: Int,
  val species: String, val name: String, val prompt: String,
  val selected: Set<String>, val finished: Boolean, val won: Boolean,
  val waiting: Boolean, val reward: Long, val mistakes: List<String>,
  val duel: Boolean, val opponent: String, val stake: String,
  val event: Boolean, val types: List<String>,
)
