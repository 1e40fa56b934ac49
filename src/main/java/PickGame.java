/**
 * A timed two-mode rhythm contest between a visitor unit and a staff unit. start lays out symbol
 * cells along a track and sets the goal, time and money from the visitor's skill and the staff's
 * stats. update is called once per tick: state 1 scrolls the track, penalises missed cells and
 * checks for the end, and state 2 plays an outro before reporting the result to CombatAi.
 * handleDirection judges each press against the cell under the marker and builds a pick sequence
 * that is matched against researched GameData entries. Score and money changes are queued and then
 * drained into the visible totals by settleScore.
 */
public final class PickGame {
	public static int visitorUnit;
	public static int staffUnit;
	public static int buildingSlot;
	private static int cellsLeftInView;
	/**
	 * In state 2 it counts down from 80: at 53 the result text shows, at 39 the payout is queued,
	 * and at 0 the result is reported.
	 */
	private static int phaseTimer;
	public static int money;
	/**
	 * Queued money change; settleScore moves about a third of it into money on each tick.
	 */
	private static int pendingMoney;
	public static int score;
	private static int pendingScore;
	/**
	 * Mode 2 deduction, scaled by 10 and applied every 20 ticks. For example, skill 14 gives 12,
	 * which costs 120.
	 */
	private static int penalty;
	/**
	 * Payout in hundreds: timeLeft / 20, but at least 1. For example, 130 ticks left pays $600.
	 */
	private static int payout;
	public static int goal;
	public static int timeLeft;
	/**
	 * Gap between the marker and the first cell at or past marker-5, or 99 when that cell has no
	 * symbol.
	 */
	public static int nearestCellOffset = 0;
	public static boolean finished;
	private static boolean lost;
	public static boolean scoreGained;
	public static boolean scoreLost;
	public static boolean moneyGained;
	public static boolean moneyLost;
	/**
	 * 0 means update only runs timers, 1 means play and 2 means outro; handleDirection ignores
	 * input at 2 and above.
	 */
	public static int state;
	public static int messageTimer;
	public static int flashTimer;
	public static int[] buttonStates;
	/**
	 * One entry per direction, set to 1 when that press would extend some still-possible
	 * researched sequence.
	 */
	public static int[] matchFlags;
	public static int[] pickedSymbols;
	public static int pickCount;
	private static int matchedIndex;
	public static boolean hasMatch;
	/**
	 * 0 uses the exact direction rules, 1 accepts either direction on the symbol's axis, and 2
	 * accepts any direction.
	 */
	public static int bonusType;
	public static int offsetX;
	public static int offsetY;
	private static int velocityX;
	private static int velocityY;
	public static int bonusTimer;
	public static int bonusDuration;
	public static int offeredBonus;
	/**
	 * Bonus lifecycle: 0 waiting, 1 flying out, 2 holding at the edge, 3 fading, and 4 active
	 * after being caught.
	 */
	public static int bonusPhase;
	public static int animFrame;
	// Each cell packs its position (bits 9 and up), an effect frame times its flag (8 or 64) and a symbol (bits 0-2).
	public static int[] cells;
	/**
	 * Up to 20 cell animations, each holding {flag, ticks left, frame, cell index}.
	 */
	private static int[][] effects;
	public static int distance;
	/**
	 * Thousandths of a distance unit carried between ticks; markerRemainder works the same way for
	 * markerPos.
	 */
	private static int distanceRemainder;
	private static int targetDistance;
	public static int markerPos;
	private static int markerRemainder;
	public static int markerWidth;
	private static int markerSpeed;
	private static int markerDirection;
	/**
	 * Track advance in thousandths per tick. For example, skill 0 gives 1500, which advances
	 * alternately 1 and 2 units.
	 */
	private static int scrollRate;
	public static int firstCell;
	public static int lastDirection;
	private static int mode;
	private static int visitorSkill;

	public static void start(int mode, int visitorUnit, int staffUnit) {
		PickGame.visitorUnit = visitorUnit;
		PickGame.staffUnit = staffUnit;
		buildingSlot = Units.units[visitorUnit][25];
		int staffIndex = Units.units[staffUnit][0] - 200;
		lost = false;
		int visitorIndex = Units.units[visitorUnit][0] - 100;
		PickGame.mode = mode;
		if (mode == 1)
			visitorSkill = CombatAi.visitorStats[visitorIndex][25];
		if (mode == 2)
			visitorSkill = CombatAi.visitorStats[visitorIndex][26];
		finished = false;
		money = 0;
		pendingMoney = 0;
		score = 0;
		pendingScore = 0;
		// For example, skill 20 gives a goal of 5000.
		goal = 4000 + visitorSkill * 50;
		buttonStates = new int[4];
		matchFlags = new int[4];
		pickedSymbols = new int[5];
		pickCount = 0;
		// With no picks yet, this flags the first step of every researched entry.
		hasMatch = refreshMatches(mode);
		phaseTimer = 4;
		nearestCellOffset = 99;
		cells = new int[200];
		effects = new int[20][4];
		distance = 0;
		distanceRemainder = 0;
		markerRemainder = 0;
		scrollRate = 1500 + visitorSkill * 7;
		markerSpeed = 1300 + visitorSkill * 6;
		markerDirection = 1;
		firstCell = 0;
		offsetX = 0;
		offsetY = 0;
		velocityX = 0;
		velocityY = 0;
		offeredBonus = -1;
		animFrame = 0;
		bonusPhase = 0;
		bonusTimer = RandomSource.nextInt(100);
		bonusType = 0;
		if (mode == 1) {
			int pos = 50;
			// Each cell sits 15 to 35 units past the previous one, starting beyond 50. The symbol
			// (1-7) is added below bit 9, so cells[i] / 512 recovers the position.
			for (int i = 0; i < 200; i++) {
				int sym = RandomSource.nextInt(7) + 1;
				pos += RandomSource.nextInt(5) * 5 + 15;
				cells[i] = (pos << 9) + sym;
			}
			// The shift binds after the subtraction: skill 20 gives (330 - 10) << 1 = 640 ticks.
			timeLeft = 330 - visitorSkill / 2 << 1;
			money = 2500 + CombatAi.staffStats[staffIndex][4] * 10;
		}

		if (mode == 2) {
			int pos = 0;
			for (int i = 0; i < 100; i++) {
				int sym = RandomSource.nextInt(7) + 1;
				pos += RandomSource.nextInt(3) * 5 + 15;
				// Checked in sequence, so a remainder of 95 becomes 5 and then 15. Every cell
				// therefore ends with a remainder between 10 and 90, inside the marker's sweep.
				if (pos % 100 > 90)
					pos += 10;
				if (pos % 100 < 10)
					pos += 10;
				cells[i] = (pos << 9) + sym;
				money = 3000 + CombatAi.staffStats[staffIndex][5] * 10;
			}
			// Counts cells with positions from 1 to 99, the first 100-unit window.
			cellsLeftInView = countCellsAhead(0);
			targetDistance = 0;
			score = 0;
			timeLeft = 275 + visitorSkill / 2 << 1;
			penalty = 10 + visitorSkill / 7;
		}
		state = 0;
		messageTimer = 0;
		flashTimer = 0;
	}

	public static void update() {
		if (state != 0) {
			if (state == 1) {
				switch (mode) {
					case 1:
						// Fixed-point step: at 1500, the first tick adds 1 unit and keeps 500, and
						// the second adds 2 units and keeps 0.
						distanceRemainder += scrollRate;
						distance += distanceRemainder / 1000;
						distanceRemainder %= 1000;
						break;

					case 2:
						// Java division truncates toward zero, so with direction -1 a negative
						// remainder carries the same way a positive one does.
						markerRemainder += markerSpeed * markerDirection;
						markerPos += markerRemainder / 1000;
						markerRemainder %= 1000;
						if (markerPos > 90 && markerDirection == 1)
							markerDirection = -1;
						if (markerPos < 10 && markerDirection == -1)
							markerDirection = 1;
						// Closes a third of the gap to the target each tick, but at least 1 unit,
						// so a gap of 100 moves 33, then 22, and so on.
						if (targetDistance > distance) {
							int adv = 0;
							if ((adv = (targetDistance - distance) / 3) == 0)
								adv = 1;
							distance += adv;
						}
						if (timeLeft % 20 == 0)
							addPoints(-penalty * 10);
						break;
				}
				// Bonus, score and effect updates run before the cell scan, so the scan sees this
				// tick's cell frames.
				updateBonus();
				settleScore();
				advanceEffects();
				// Skips cells the track has passed. A passed cell that still has a symbol and
				// nothing in bits 3-5 (the flag-8 frame) costs 250 + 3*skill.
				while (cells[firstCell] / 512 < distance) {
					firstCell++;
					if ((cells[firstCell - 1] & 7) > 0 && (cells[firstCell - 1] & 56) == 0) {
						addPoints(-(250 + visitorSkill * 3));
					}
				}
				int i = firstCell;
				int pos = cells[i] / 512;
				while (pos < distance + markerPos - 5) {
					i++;
					pos = cells[i] / 512;
				}
				int offset = distance + markerPos - pos;
				if ((cells[i] & 7) == 0)
					offset = 99;
				nearestCellOffset = offset;
				// The game ends when time runs out or score reaches the 10000 cap. Only a timeout
				// below the goal loses; a win with no time left still pays 1.
				if (--timeLeft <= 0 || score >= 10000) {
					finished = true;
					if (timeLeft <= 0 && score < goal) {
						lost = true;
					} else {
						lost = false;
						payout = timeLeft / 20;
						if (payout <= 0)
							payout = 1;
					}
				}
				if (finished) {
					state = 2;
					phaseTimer = 80;
				}

			} else if (state == 2) {
				phaseTimer--;
				updateBonus();
				settleScore();
				advanceEffects();
				// A loss queues the whole money balance for removal. A win at the cap shows the
				// payout. A timeout above the goal skips the outro by setting phaseTimer to 0, so
				// the result is reported this same tick.
				if (phaseTimer == 53)
					if (lost) {
						pendingMoney = 0;
						addMoney(-money);

						if (mode == 2)
							Hud.showText(Strings.get(125), false);
						if (mode == 1)
							Hud.showText(Strings.get(123), false);
						messageTimer = 53;
					} else if (!lost && score >= 10000) {
						if (mode == 2)
							Sound.play(22);
						if (mode == 1)
							Sound.play(22);
						Hud.showText(Strings.get(127) + ": $" + payout, true);
						messageTimer = 53;
					} else {
						phaseTimer = 0;
					}
				if (phaseTimer == 39 && !lost && score >= 10000) {
					addMoney(payout * 100);
				}
				// The winner's reported reward is money / 100, read after the payout has drained
				// in.
				if (phaseTimer <= 0) {
					if (mode == 1) {
						GameScreen.isDanceBattle = false;
						if (lost)
							CombatAi.loseDanceBattle(visitorUnit, GameScreen.markedSlot, -100);
						else {
							GameScreen.playerDanceWins++;
							CombatAi.winDanceBattle(visitorUnit, GameScreen.markedSlot, money / 100);
						}
					}
					if (mode == 2) {
						GameScreen.isMusicBattle = false;
						if (lost)
							CombatAi.loseMusicBattle(visitorUnit, GameScreen.markedSlot);
						else {
							GameScreen.playerMusicWins++;
							CombatAi.winMusicBattle(visitorUnit, GameScreen.markedSlot, money / 100);
						}
					}
				}
			}
		}
		// These timers run in every state, including 0.
		if (flashTimer > 0)
			flashTimer--;
		if (messageTimer > 0) {
			messageTimer--;
			// Fifteen ticks after a match (both timers start at 30), this shows the matched
			// entry's reward from column 4.
			if (flashTimer == 15)
				if (!lost && score < 10000)
					Hud.showText(Strings.get(122) + "\n" + "$" + (mode == 2 ? GameData.songs : GameData.danceMoves)[matchedIndex][4], true);
		}
	}

	public static void handleDirection(int dir) {
		boolean correct = false;
		buttonStates[dir] = 2;
		if (mode == 1)
			lastDirection = dir;
		if (state < 2) {
			// Catches an edge-held bonus by pressing toward its side: 0 means negative x, 1
			// positive x, 2 negative y and 3 positive y. A money bonus is queued, a time bonus
			// adds 100 ticks, and the matching rules change for 100 ticks.
			if ((bonusPhase == 2 || bonusPhase == 3) && ((dir == 0 && offsetX < 0) || (dir == 1 && offsetX > 0) ||
					(dir == 2 && offsetY < 0) || (dir == 3 && offsetY > 0))) {
				bonusPhase = 4;
				switch (offeredBonus) {
					case 0:
						addMoney(500 * (RandomSource.nextInt(1) + 1));
						bonusTimer = 20;
						break;

					case 1:
						timeLeft += 100;
						bonusTimer = 20;
						break;

					case 2:
						bonusType = 1;
						bonusTimer = 100;
						break;

					case 3:
						bonusType = 2;
						bonusTimer = 100;
						break;
				}
				bonusDuration = bonusTimer;
				animFrame = 4;
				Sound.play(22);
			}
			// Looks for the first cell within 7 units of distance+markerPos; finding no cell, or a
			// blank one, costs 300 + skill/2.
			int i = firstCell;
			int pos = cells[i] / 512;
			while (pos < distance + markerPos - 7) {
				i++;
				pos = cells[i] / 512;
			}
			int symbol = cells[i] & 7;
			if (pos < distance + markerPos - 7 || pos > distance + markerPos + 7 || symbol <= 0) {
				addPoints(-(300 + visitorSkill / 2));
				Sound.play(16);
				AudioEffects.stopVibration();
			} else if ((cells[i] & 504) == 0) {
				switch (bonusType) {
					case 0:
						switch (symbol) {
							case 1:
								if (dir == 0)
									correct = true;
								break;
							case 2:
								if (dir == 1)
									correct = true;
								break;
							case 3:
								if (dir == 2)
									correct = true;
								break;
							case 4:
								if (dir == 3)
									correct = true;
								break;
							case 5:
								if (dir == 1 || dir == 0)
									correct = true;
								break;
							case 6:
								if (dir == 2 || dir == 3)
									correct = true;
								break;
							case 7:
								correct = true;
								break;
						}
						break;

					case 1:
						switch (symbol) {
							case 1:
							case 2:
							case 5:
								if (dir == 0 || dir == 1)
									correct = true;
								break;

							case 3:
							case 4:
							case 6:
								if (dir == 2 || dir == 3)
									correct = true;
								break;

							case 7:
								correct = true;
								break;
						}
						break;

					case 2:
						correct = true;
						break;
				}
				// A wrong press still marks the cell with flag 64 and ends handling before any
				// pick is recorded.
				if (!correct) {
					markCell(i, 64);
					addPoints(-(300 + visitorSkill / 2));
					Sound.play(16);
					AudioEffects.stopVibration();
					return;
				}
				// For a hit, mode 2 scores 600 - 3*skill and mode 1 scores 600 - 4*skill, plus
				// $50.
				markCell(i, 8);
				if (mode == 2)
					addPoints(600 - visitorSkill * 3);
				if (mode == 1)
					addPoints(600 - (visitorSkill << 2));
				addMoney(50);
				recordPick(dir);
				int gameMode = mode;
				int result = -1;
				int count = 0;

				if (gameMode == 1)
					count = TurnPlanner.danceMoveCount;
				if (gameMode == 2)
					count = TurnPlanner.songCount;

				// Compares columns 5-9 with all five pick slots, so unfilled zeros must match the
				// entry's padding. For example, an entry 1,3,0,0,0 matches after presses 0 then 2.
				for (int j = 0; j < count; j++) {
					if ((gameMode != 1 || !TurnPlanner.isResearched(0, j)) && (gameMode != 2 || !TurnPlanner.isResearched(1, j)))
						continue;
					boolean matched = true;
					for (int l = 0; l < 5; l++) {
						if (gameMode == 1 && pickedSymbols[l] != GameData.danceMoves[j][l + 5])
							matched = false;
						if (gameMode == 2 && pickedSymbols[l] != GameData.songs[j][l + 5])
							matched = false;
					}

					if (!matched)
						continue;
					result = j;
					break;
				}

				// The bonus grows with sequence length; for example, mode 1 at skill 0 with three
				// picks gives 900 points, and the entry's column 4 is paid in hundreds.
				if (result >= 0) {
					matchedIndex = result;
					if (mode == 2) {
						addPoints((450 - visitorSkill) * pickCount);
						addMoney(GameData.songs[result][4] * 100);
						Hud.showText(Strings.get(GameData.songs[result][1]), true);
						Sound.play(18);
					}
					if (mode == 1) {
						addPoints((300 - visitorSkill) * pickCount);
						addMoney(GameData.danceMoves[result][4] * 100);
						Hud.showText(Strings.get(GameData.danceMoves[result][1]), true);
						Sound.play(17);
					}
					messageTimer = 30;
					flashTimer = 30;
					clearPicks();
					hasMatch = refreshMatches(mode);
				} else {
					// When no entry can continue, refreshMatches clears the picks; if this press
					// begins some entry, it is then recorded as the first pick.
					hasMatch = refreshMatches(mode);
					if (pickCount == 0 && matchFlags[dir] > 0) {
						recordPick(dir);
						hasMatch = refreshMatches(mode);
					}
					Sound.play(15);
				}
				if (pickCount == 5) {
					clearPicks();
					hasMatch = refreshMatches(mode);
				}
				// When every cell in the current window has been hit, the target moves 100 units
				// on and the next window is counted.
				if (mode == 2) {
					cellsLeftInView--;
					if (cellsLeftInView <= 0)
						cellsLeftInView = countCellsAhead(targetDistance = distance + 100);
				}
			}
		}
	}

	/**
	 * Uses the first free slot (ticks <= 0) and starts it at frame 1 for 10 ticks. ORing the flag
	 * equals frame 1 times the flag.
	 */
	private static void markCell(int index, int flag) {
		int effectIndex;
		for (effectIndex = 0; effects[effectIndex][1] > 0; effectIndex++)
			;
		effects[effectIndex][1] = 10;
		effects[effectIndex][0] = flag;
		effects[effectIndex][2] = 1;
		effects[effectIndex][3] = index;
		cells[index] |= flag;
	}

	/**
	 * Advances each live effect's frame every second tick and rewrites the cell as position,
	 * symbol and frame*flag. A hit clears its symbol at frame 2 and ends at frame 6. A wrong press
	 * ends at frame 5, and its frame is zeroed.
	 */
	private static void advanceEffects() {
		int pos;
		int flagBit;
		for (int i = 0; i < 20; i++) {
			if (effects[i][1] <= 0)
				continue;
			effects[i][1]--;
			if (effects[i][1] % 2 != 0)
				continue;
			effects[i][2]++;
			int anim = effects[i][2];
			int cellIndex = effects[i][3];
			flagBit = effects[i][0];
			pos = cells[cellIndex] / 512;
			int symbol = cells[cellIndex] & 7;
			switch (flagBit) {
				case 8:
					if (anim == 2)
						symbol = 0;
					if (anim != 6)
						break;
					effects[i][1] = 0;
					anim = 0;
					break;

				case 64:
					if (anim != 5)
						break;
					effects[i][1] = 0;
					anim = 0;
					break;
			}
			cells[cellIndex] = (pos << 9) + symbol + anim * flagBit;
		}
	}

	private static void recordPick(int dir) {
		pickedSymbols[pickCount] = dir + 1;
		pickCount++;
	}

	/**
	 * Starts from every researched entry and removes those whose columns 5 onward differ from the
	 * picks made so far. Each survivor then flags the direction named by its next column minus 1.
	 * If none survive, the picks are cleared and, if any entry is researched, the search runs
	 * again from empty picks.
	 */
	private static boolean refreshMatches(int mode) {
		boolean result = false;
		int total = 0;
		int researchedCount = 0;
		if (mode == 1)
			total = TurnPlanner.danceMoveCount;
		if (mode == 2)
			total = TurnPlanner.songCount;
		boolean[] possible = new boolean[total];
		for (int entry = 0; entry < total; entry++) {
			switch (mode) {
				case 1:
					if (TurnPlanner.isResearched(0, entry)) {
						possible[entry] = true;
						researchedCount++;
					} else
						possible[entry] = false;
					break;

				case 2:
					if (TurnPlanner.isResearched(1, entry)) {
						possible[entry] = true;
						researchedCount++;
					} else
						possible[entry] = false;
					break;
			}
		}

		for (int p = 0; p < pickCount; p++) {
			for (int i = 0; i < total; i++) {
				if (!possible[i])
					continue;
				int sym = pickedSymbols[p];
				switch (mode) {
					case 1:
						if (GameData.danceMoves[i][p + 5] != sym)
							possible[i] = false;
						break;

					case 2:
						if (GameData.songs[i][p + 5] != sym)
							possible[i] = false;
						break;
				}
			}

		}

		for (int i = 0; i < 4; i++)
			matchFlags[i] = 0;

		for (int entry = 0; entry < total; entry++) {
			if (!possible[entry])
				continue;
			switch (mode) {
				case 1:
					if (GameData.danceMoves[entry][5 + pickCount] > 0)
						matchFlags[GameData.danceMoves[entry][5 + pickCount] - 1] = 1;
					break;

				case 2:
					if (GameData.songs[entry][5 + pickCount] > 0)
						matchFlags[GameData.songs[entry][5 + pickCount] - 1] = 1;
					break;
			}
		}

		if (matchFlags[0] <= 0 && matchFlags[1] <= 0 && matchFlags[2] <= 0 && matchFlags[3] <= 0) {
			for (int i = 0; i < 4; i++)
				matchFlags[i] = 0;
			clearPicks();
			if (researchedCount > 0)
				result = refreshMatches(mode);
		} else {
			result = true;
		}
		return result;
	}

	private static void clearPicks() {
		for (int i = 0; i < 5; i++)
			pickedSymbols[i] = 0;
		pickCount = 0;
	}

	private static void addPoints(int amount) {
		pendingScore += amount;
	}

	private static void addMoney(int amount) {
		pendingMoney += amount;
	}

	/**
	 * Scans from cell 0 until a position reaches from+100, counting positions strictly between
	 * from and from+100.
	 */
	private static int countCellsAhead(int from) {
		int count = 0;
		int j = 0;
		int pos = 0;
		while (pos < from + 100) {
			if ((pos = cells[j] / 512) > from && pos < from + 100)
				count++;
			j++;
		}
		return count;
	}

	/**
	 * Moves a third of each queue per tick, at least 100 and only while the queue is 100 or more.
	 * Pending 900 moves 300, 200, 133, 100 and 100, leaving 67 queued. Score losses drain only
	 * before the outro, and score is clamped to 0-10000.
	 */
	private static void settleScore() {
		scoreGained = false;
		scoreLost = false;
		moneyGained = false;
		moneyLost = false;
		if (pendingScore >= 100) {
			int i = pendingScore / 3;
			if (i < 100)
				i = 100;
			pendingScore -= i;
			score += i;
			scoreGained = true;
		}
		if (state < 2 && pendingScore <= -100) {
			int i = pendingScore / 3;
			if (i > -100)
				i = -100;
			pendingScore -= i;
			score += i;
			scoreLost = true;
		}
		if (score < 0)
			score = 0;
		if (score > 10000) score = 10000;
		if (pendingMoney >= 100) {
			int m = pendingMoney / 3;
			if (m < 100)
				m = 100;
			pendingMoney -= m;
			money += m;
			moneyGained = true;
		}
		if (pendingMoney <= -100) {
			int m = pendingMoney / 3;
			if (m > -100)
				m = -100;
			pendingMoney -= m;
			money += m;
			moneyLost = true;
		}
		if (money < 0)
			money = 0;
	}

	/**
	 * Phase 0 counts down and then launches a random bonus from the centre; during the outro it
	 * only re-arms the timer at 1. Phase 1 moves half the velocity per tick, so with halfW 120 it
	 * steps 20 and hits the edge after 6 ticks. The bonus is then clamped, held for 20 ticks and
	 * faded; phase 4 clears bonusType when the caught bonus expires.
	 */
	private static void updateBonus() {
		switch (bonusPhase) {
			case 0:
				if (--bonusTimer > 0)
					return;
				if (state == 2) {
					bonusTimer = 1;
					return;
				} else {
					offeredBonus = RandomSource.nextInt(4);
					switch (offeredBonus) {
						case 0:
							velocityX = Hud.halfW / 3;
							velocityY = 0;
							break;

						case 1:
							velocityX = -Hud.halfW / 3;
							velocityY = 0;
							break;

						case 2:
							velocityX = 0;
							velocityY = Hud.halfH / 3;
							break;

						case 3:
							velocityX = 0;
							velocityY = -Hud.halfH / 3;
							break;
					}
					offsetX = 0;
					offsetY = 0;
					animFrame = 0;
					bonusTimer = 10;
					bonusPhase = 1;
					return;
				}

			case 1:
				offsetX += velocityX / 2;
				offsetY += velocityY / 2;
				if (--bonusTimer % 2 == 0)
					animFrame++;
				if (offsetX < Hud.halfW && offsetX > -Hud.halfW && offsetY < Hud.halfH && offsetY > -Hud.halfH) {
					return;
				} else {
					bonusTimer = 20;
					animFrame = 4;
					bonusPhase = 2;
					if (offsetX > Hud.halfW)
						offsetX = Hud.halfW;
					if (offsetX < -Hud.halfW)
						offsetX = -Hud.halfW;
					if (offsetY > Hud.halfH)
						offsetY = Hud.halfH;
					if (offsetY < -Hud.halfH)
						offsetY = -Hud.halfH;
					return;
				}

			case 2:
				if (--bonusTimer <= 0) {
					bonusTimer = 10;
					bonusPhase = 3;
					return;
				}
				break;

			case 3:
				if (--bonusTimer % 2 == 0)
					animFrame--;
				if (animFrame <= 0) {
					bonusPhase = 0;
					bonusTimer = RandomSource.nextInt(100);
					return;
				}
				break;

			case 4:
				if (--bonusTimer <= 0) {
					bonusType = 0;
					bonusPhase = 0;
					bonusTimer = RandomSource.nextInt(100);
					return;
				}
				break;
		}
	}


}
