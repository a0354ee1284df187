import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet {
	GameCanvas canvas = new GameCanvas(this);
	Thread gameThread;

	class GameCanvas extends FullCanvas implements Runnable {
		int state;
		int frame;
		public DirectGraphics directGraphics;
		boolean active;
		int playerX;
		int playerY;
		boolean locked;
		boolean finished;
		short anchorX;
		short frameCounter;
		int scrollX;
		int scrollY;
		byte[] entities;
		byte[] levelData;
		byte[][] imageData;
		byte[][] mapData;
		byte[][] offsetTable;
		public boolean loaded;
		private String text;
		int keyValue;
		int menuIndex;
		int timer;

		/**
		 * Entity updates. Each entity takes ten bytes of entities: 0 its type,
		 * 5 its direction, 7 its frame, 8 its state and 9 a counter.
		 */
	   public void updateSoldier2(int i, int dx, int dy, int gy, int gx) {
      // State 0 is timed by the counter. At 10 and 23 it faces the player, at 13 it enters state
      // 12 one frame on, at 24 it shows frame 0, and at 40 the counter resets.
      switch (entities[i * 10 + 8]) {
        case 0:
          if (entities[i * 10 + 9] == 10 || entities[i * 10 + 9] == 23) {
            if (this.playerX > dx) {
              this.entities[i * 10 + 5] = 0;
            } else {
              this.entities[i * 10 + 5] = 12;
            }
            this.entities[i * 10 + 7] = 1;
          } else if (this.entities[i * 10 + 9] == 13) {
            this.entities[i * 10 + 8] = 12;
            this.entities[i * 10 + 7] += 1;
          } else if (this.entities[i * 10 + 9] == 24) {
            this.entities[i * 10 + 7] = 0;
          } else if (this.entities[i * 10 + 9] == 40) {
            this.entities[i * 10 + 9] = 0;
          }
          return;
        case 12:
          // It fires at counter 17 and returns to state 0 at 21, undoing the frame step made on
          // entry.
          if (this.entities[i * 10 + 9] == 17) {
            // (direction - 6) / 6 mirrors the muzzle offset, giving -1 for direction 0 and +1 for
            // direction 12. gx must be at least 1 because row gx - 1 is read.
            int nx = dx + (this.offsetTable[gx-1][11] * (this.entities[i * 10 + 5] - 6) / 6);
            int ny = dy + this.offsetTable[gx-1][12];
            this.addAndPlace(66, 97, nx, ny, directionIndex(nx, ny, this.playerX, this.playerY - 16), false);
          } else if (this.entities[i * 10 + 9] == 21) {
            this.entities[i * 10 + 8] = 0;
            this.entities[i * 10 + 7] -= 1;
          }
          return;
        case 17:
          this.entities[i * 10] = 2;
          this.entities[i * 10 + 7] = 4;
          return;
      }
	   }

	   public void updateRunner3(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0:
          if (entities[i * 10 + 9] == 5) {
            this.entities[i * 10 + 9] = 0;
            this.entities[i * 10 + 8] = 1;
          }
          break;
        case 1:
          {
            dx += (cosValue(this.entities[i * 10 + 5]) * 3) / 1000;
            dy -= (sinValue(this.entities[i * 10 + 5]) * 3) / 1000;
            // The frame changes every two counter values: counter 0, 1, 2, 3 gives frames 2, 2, 3,
            // 3.
            this.entities[i * 10 + 7] = (byte) ((this.entities[i * 10 + 9] % 4) / 2 + 2);
            if (this.entities[i * 10 + 9] == 20) {
              this.entities[i * 10 + 9] = 0;
              this.entities[i * 10 + 7] = 1;
              this.entities[i * 10 + 8] = 12;
            }
          }
          break;
        case 2:
          // The bounds are tested with ==, so a step that jumps past one of these values never
          // stops the runner.
          if (dx == 4824 || dx == 4984 || dy == -12 || dy == 88) {
            // At a bound the counter drives a fixed sequence. Frame 1 becomes 0 at 5, 9 or 31. At
            // 8, 12 or 34 it fires and shows frame 5. Frame 5 becomes 4 at 11, 15 or 37. At 42 it
            // turns around and goes to state 3.
            if (this.entities[i * 10 + 7] == 1
                && (this.entities[i * 10 + 9] == 5
                    || this.entities[i * 10 + 9] == 9
                    || this.entities[i * 10 + 9] == 31)) {
              this.entities[i * 10 + 7] = 0;
            } else if (this.entities[i * 10 + 7] == 0
                && (this.entities[i * 10 + 9] == 8
                    || this.entities[i * 10 + 9] == 12
                    || this.entities[i * 10 + 9] == 34)) {
              this.addAndPlace(66, 97, dx, dy, directionIndex(dx, dy, this.playerX, this.playerY), false);
              this.entities[i * 10 + 7] = 5;
            } else if (this.entities[i * 10 + 7] == 5
                && (this.entities[i * 10 + 9] == 11
                    || this.entities[i * 10 + 9] == 15
                    || this.entities[i * 10 + 9] == 37)) {
              this.entities[i * 10 + 7] = 4;
            } else if (this.entities[i * 10 + 9] == 42) {
              this.entities[i * 10 + 9] = 0;
              this.entities[i * 10 + 8] = 3;
              // Adding 12 in a 24-step circle reverses the direction, e.g. 3 becomes 15 and 15
              // becomes 3.
              this.entities[i * 10 + 5] = (byte) ((this.entities[i * 10 + 5] + 12) % 24);
            }
          } else {
            dx += (cosValue(this.entities[i * 10 + 5]) * 2) / 1000;
            dy -= (sinValue(this.entities[i * 10 + 5]) * 2) / 1000;
            if (dx == 4824 || dx == 4984 || dy == -12 || dy == 88) {
              this.entities[i * 10 + 7] = 1;
            } else {
              this.entities[i * 10 + 7] = (byte) ((this.entities[i * 10 + 9] % 4) / 2 + 2);
            }
          }
          break;
        case 3:
          // This is the state 2 sequence on the inner bounds 4864, 4944, -8 and 72. At 42 it turns
          // 3 steps and goes back to state 1.
          if (dx == 4864 || dx == 4944 || dy == -8 || dy == 72) {
            if (this.entities[i * 10 + 7] == 1
                && (this.entities[i * 10 + 9] == 5
                    || this.entities[i * 10 + 9] == 9
                    || this.entities[i * 10 + 9] == 31)) {
              this.entities[i * 10 + 7] = 0;
            } else if (this.entities[i * 10 + 7] == 0
                && (this.entities[i * 10 + 9] == 8
                    || this.entities[i * 10 + 9] == 12
                    || this.entities[i * 10 + 9] == 34)) {
              this.addAndPlace(66, 97, dx, dy, directionIndex(dx, dy, this.playerX, this.playerY), false);
              this.entities[i * 10 + 7] = 5;
            } else if (this.entities[i * 10 + 7] == 5
                && (this.entities[i * 10 + 9] == 11
                    || this.entities[i * 10 + 9] == 15
                    || this.entities[i * 10 + 9] == 37)) {
              this.entities[i * 10 + 7] = 4;
            } else if (this.entities[i * 10 + 9] == 42) {
              this.entities[i * 10 + 9] = 0;
              this.entities[i * 10 + 8] = 1;
              // Three of 24 steps is an eighth of a turn, and the modulo wraps it: 22 becomes (22
              // + 3) % 24 = 1.
              this.entities[i * 10 + 5] = (byte) ((this.entities[i * 10 + 5] + 3) % 24);
            }
          } else {
            dx += (cosValue(this.entities[i * 10 + 5]) * 2) / 1000;
            dy -= (sinValue(this.entities[i * 10 + 5]) * 2) / 1000;
            if (dx == 4864 || dx == 4944 || dy == -8 || dy == 72) {
              this.entities[i * 10 + 7] = 1;
            } else {
              // Here the frame changes on every counter value: 2, 3, 2, 3.
              this.entities[i * 10 + 7] = (byte) ((this.entities[i * 10 + 9] % 2) + 2);
            }
          }
          break;
        case 12:
          if (this.entities[i * 10 + 9] == 3) {
            this.entities[i * 10 + 7] = 0;
          } else if (this.entities[i * 10 + 9] == 5) {
            this.addAndPlace(66, 97, dx, dy, directionIndex(dx, dy, this.playerX, this.playerY), false);
          } else if (this.entities[i * 10 + 9] == 10) {
            this.entities[i * 10 + 7] = 1;
          } else if (this.entities[i * 10 + 9] == 15) {
            this.entities[i * 10 + 9] = 0;
            this.entities[i * 10 + 8] = 2;
            this.entities[i * 10 + 5] = (byte) ((this.entities[i * 10 + 5] + 3) % 24);
          }
          break;
        case 17:
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          break;
      }
      // This runs after the switch so every state's move is saved; state 17 saves the unchanged
      // spot.
      this.setPosition(i, dx, dy);
	   }

	   public void updateWalker(int i, int dx, int dy, int gy, int gx) {
      if (this.entities[i * 10 + 6] > 0
          && tileAt(dx + (cosValue(this.entities[i * 10 + 5]) * 6 / 1000), dy - 8) == 1) {
        // XOR 12 swaps directions 0 and 12; other directions do not mirror this way, e.g. 6
        // becomes 10.
        this.entities[i * 10 + 5] ^= 12;
      }
      switch (entities[i * 10 + 8]) {
        case 0: // walk; jump when the player is near or the ground ends
          if (this.anchorX < this.scrollY && abs(this.anchorX - dy) < 4) {
            dy = this.anchorX;
          }
          // && binds tighter than ||, so any of three cases starts a jump. The player is within
          // -36..+32 in x on another row, there is no ground ahead off the anchor row, or the
          // counter is at 80.
          if (this.playerX >= dx - 36
                  && this.playerX <= dx + 32
                  && this.playerY != dy
              || tileAt(dx + (cosValue(this.entities[i * 10 + 5]) * 4 / 1000), dy) == 0
                  && dy != this.anchorX
              || this.entities[i * 10 + 9] == 80) {
            this.entities[i * 10 + 7] = 4;
            this.entities[i * 10 + 8] = 1;
            if (dx > this.playerX) {
              this.entities[i * 10 + 5] = 12;
            } else {
              this.entities[i * 10 + 5] = 0;
            }
            this.entities[i * 10 + 9] = 0;
          } else {
            dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
            // The frame steps 0, 1, 2, 3 and wraps to 0.
            this.entities[i * 10 + 7] = ++this.entities[i * 10 + 7] > 3 ? (byte) 0 : this.entities[i * 10 + 7];
          }
          break;
        case 1: // jump
          if (this.entities[i * 10 + 9] == 3) {
            this.entities[i * 10 + 9] = 0;
            this.entities[i * 10 + 8] = 10;
            break;
          } else {
            this.entities[i * 10 + 7] = 5;
            dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
            dy -= 4;
          }
          break;
        case 10: // fall till landing
          if (this.entities[i * 10 + 9] < 3) {
            dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
            dy += 4;
          } else {
            dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
            dy += 8;
            // Falling 8 per update into the 8-wide band [anchorX, anchorX + 8) cannot skip the
            // band. Landing in it snaps y to anchorX unless a tile was hit.
            if (tileAt(dx - 2, dy) != 0 || dy >= this.anchorX && dy < this.anchorX + 8) {
              if (tileAt(dx - 2, dy) == 0) {
                dy = this.anchorX;
              }
              this.entities[i * 10 + 7] = 0;
              this.entities[i * 10 + 8] = 0;
              if (dx > this.playerX) {
                this.entities[i * 10 + 5] = 12;
              } else {
                this.entities[i * 10 + 5] = 0;
              }
              this.entities[i * 10 + 9] = 0;
              break;
            }
          }
          break;
        case 17: // hit
          this.entities[i * 10 + 7] = 5;
          this.entities[i * 10 + 9] = 0;
          this.entities[i * 10 + 8] = 18;
          dy -= 8;
          break;
        case 18: // thrown back, then turned into type 96
          dy -= 8;
          // Subtracting the cosValue term pushes the walker against its facing.
          dx -= (cosValue(this.entities[i * 10 + 5]) * 2 / 1000);
          if (this.entities[i * 10 + 9] > 3) {
            this.entities[i * 10] = 96;
            dy -= 8;
            this.entities[i * 10 + 7] = 0;
          }
          break;
      }
      this.setPosition(i, dx, dy);
	   }

	   public void updateFlyer(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0: // aim at the player and fire
          {
            int tSeq;
            int ti = directionIndex(dx, dy, this.playerX, this.playerY - 16);
            // Clearing the low bit pairs up direction indexes. Remainder 0 gives frame 0, 4 gives
            // frame 1 and 2 gives frame 2.
            tSeq = (ti & 254) % 6;
            if (tSeq == 0) {
              this.entities[i * 10 + 7] = 0;
            } else if (tSeq == 4) {
              this.entities[i * 10 + 7] = 1;
            } else {
              this.entities[i * 10 + 7] = 2;
            }
            // A flyer facing 12 fires at 45 and again at 50, because only the 50 case resets the
            // counter.
            if (this.entities[i * 10 + 9] == 50
                || this.entities[i * 10 + 9] == 45 && this.entities[i * 10 + 5] == 12) {
              this.entities[i * 10 + 8] = 12;
              if (this.entities[i * 10 + 9] == 50) {
                this.entities[i * 10 + 9] = 0;
              }
              // Whether (ti & 254) / 6 is odd decides if the x and y offsets swap; ti 8 gives 8 /
              // 6 = 1, so they swap. x is negated from index 12 on, and y for indexes 6 to 17.
              tSeq = (ti & 254) / 6 % 2;
              this.addAndPlace(
                  66, 97,
                  dx
                      + (this.offsetTable[21][11 + this.entities[i * 10 + 7] * 2] * (1 - tSeq)
                          + this.offsetTable[21][12 + this.entities[i * 10 + 7] * 2] * tSeq)
                          * (ti < 12 ? 1 : -1),
                  dy
                      + (this.offsetTable[21][11 + this.entities[i * 10 + 7] * 2] * tSeq
                          + this.offsetTable[21][12 + this.entities[i * 10 + 7] * 2] * (1 - tSeq))
                          * (ti >= 6 && ti <= 17 ? -1 : 1),
                  ti,
                  false);
            }
            // It enters state 16 once y reaches 16 above scrollY. This method never moves the
            // flyer.
            if (dy >= this.scrollY - 16) {
              this.entities[i * 10 + 8] = 16;
            }
          }
          break;
        case 12:
          this.entities[i * 10 + 8] = 0;
          break;
        case 17:
          {
            this.addFlaggedRecord(98, dx, dy, true);
            this.entities[i * 10] = 0;
          }
          break;
      }
	   }

	   public void updatePatrol(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0: // choose patrol direction
          if (this.entities[i * 10 + 5] == 0) {
            // The starting counter picks the patrol half. Above 60 it moves left, at or below 60
            // it moves right, and 120 wraps to 0. So 30 and 90 start in opposite halves.
            this.entities[i * 10 + 9] = 30;
          } else {
            this.entities[i * 10 + 9] = 90;
          }
          this.entities[i * 10 + 8] = 1;
          break;
        case 1: // patrol and fire
          if (this.entities[i * 10 + 9] > 60) {
            dx -= 2;
            if (this.entities[i * 10 + 9] == 120) {
              this.entities[i * 10 + 9] = 0;
            }
          } else {
            dx += 2;
          }
          if (this.playerX >= dx - 30 && this.playerX <= dx + 30) {
            this.entities[i * 10 + 7] = 1;
          } else {
            this.entities[i * 10 + 7] = 0;
          }
          if (this.playerX > dx + 30) {
            this.entities[i * 10 + 5] = 0;
          } else {
            this.entities[i * 10 + 5] = 12;
          }
          this.setPosition(i, dx, dy);
          // It fires on every multiple of 80, but only while playerY > dy.
          if (this.entities[i * 10 + 9] % 80 == 0 && this.playerY > dy) {
            // Facing 0 puts the muzzle offset on the negative x side.
            int nx = dx + this.offsetTable[22][11 + this.entities[i * 10 + 7] * 2] * (this.entities[i * 10 + 5] == 0 ? -1 : 1);
            int ny = dy + this.offsetTable[22][12 + this.entities[i * 10 + 7] * 2];
            this.addAndPlace(66, 97, nx, ny, directionIndex(nx, ny, this.playerX, this.playerY - 16), false);
          }
          break;
        case 17:
          {
            this.addFlaggedRecord(98, dx, dy, true);
            this.entities[i * 10] = 0;
          }
          break;
      }
	   }

	   public void updateSpawner(int i, int dx, int dy, int gy, int gx) {
      int t;
      // X follows record 0, whose byte 1 is the signed high part and byte 2 the low part. Byte 2
      // is masked with 255 because Java bytes are signed. With byte 1 = 19 and byte 2 = (byte)
      // 200, this gives 19 * 256 + 200 = 5064 plus the offset in byte 5; without the mask it would
      // be 4808.
      int nx = (this.entities[1] << 8) + (this.entities[2] & 255) + this.entities[i * 10 + 5];
      switch (entities[i * 10 + 8]) {
        case 0:
          if (this.entities[8] == 1) {
            this.entities[i * 10 + 8] = 1;
          }
          break;
        case 12:
          if (this.entities[i * 10 + 9] < 4) {
            dy += 4;
          } else if (this.entities[i * 10 + 9] == 4) {
            for (int j = 0; j < 6; j++) {
              t = this.addRecord(73, nx, dy + 16, j, true);
              if (t != -1) {
                // The child's state byte is overwritten with this record's index, so i must fit in
                // a byte.
                this.entities[t * 10 + 8] = (byte) i;
              }
            }
          } else if (this.entities[i * 10 + 9] < 8) {
            dy -= 4;
          } else {
            this.entities[i * 10 + 8] = 1;
          }
          break;
        case 17:
          {
            // frameCounter counts down once per destroyed spawner, and record 0 is set to state 17
            // only when it reaches 0.
            this.frameCounter -= 1;
            this.addFlaggedRecord(98, nx, dy, true);
            this.entities[i * 10] = 0;
            if (this.frameCounter == 0) {
              this.entities[8] = 17;
            }
          }
          break;
      }
      // The position is stored from nx, not dx, so x always follows record 0 plus this record's
      // offset.
      this.setPosition(i, nx, dy);
	   }

	   public void updateCannon(int i, int dx, int dy, int gy, int gx) {
      int tSeq;
      switch (entities[i * 10 + 8]) {
        case 0: // awake
          if (this.entities[i * 10 + 7] == 0) {
            // It wakes once playerY < dy + 40. The frame then runs 1, 2, 3, one per update, before
            // tracking starts.
            if (this.playerY < dy + 40) {
              this.entities[i * 10 + 7] = 1;
            }
          } else {
            this.entities[i * 10 + 7] += 1;
            if (this.entities[i * 10 + 7] == 3) {
              this.entities[i * 10 + 8] = 1;
              this.entities[i * 10 + 9] = 0;
            }
          }
          break;
        case 1: // track & fire
          // It tracks only when the player is at or above and on its facing side. Otherwise the
          // counter is held at 0, so shots restart at 10 and 13.
          if (this.playerY <= dy
              && (this.playerX > dx && this.entities[i * 10 + 5] == 0
                  || this.playerX < dx && this.entities[i * 10 + 5] == 12)) {
            // The frame is 5, 4 or 3 for the player 60 or more above, 40 or more above, or nearer.
            // Frames 3 to 5 read offset columns 11 to 16.
            if (this.playerY <= dy - 60) {
              this.entities[i * 10 + 7] = 5;
            } else if (this.playerY <= dy - 40) {
              this.entities[i * 10 + 7] = 4;
            } else {
              this.entities[i * 10 + 7] = 3;
            }
            if (this.entities[i * 10 + 9] == 10 || this.entities[i * 10 + 9] == 13) {
              tSeq = directionIndex(dx, dy, this.playerX, this.playerY);
              this.addAndPlace(
                  66, 97,
                  dx
                      + (cosValue(this.entities[i * 10 + 5]) < 0
                          ? this.offsetTable[gx-1][5 + this.entities[i * 10 + 7] * 2]
                          : -this.offsetTable[gx-1][5 + this.entities[i * 10 + 7] * 2]),
                  dy + this.offsetTable[gx-1][6 + this.entities[i * 10 + 7] * 2],
                  tSeq,
                  false);
            }
          } else {
            this.entities[i * 10 + 9] = 0;
          }
          // The counter wraps at 30, giving two shots per cycle.
          if (this.entities[i * 10 + 9] == 30) {
            this.entities[i * 10 + 9] = 0;
          }
          break;
        case 17:
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          this.setPosition(i, dx, dy - 20);
          break;
      }
	   }

	   public void updateGunner2(int i, int dx, int dy, int gy, int gx) {
      int t;
      switch (entities[i * 10 + 8]) {
        case 0: // wake up
          if (this.entities[i * 10 + 7] == 0) {
            if (this.playerY < dy + 60) {
              this.entities[i * 10 + 7] = 1;
            }
          } else {
            this.entities[i * 10 + 7] = 0;
            this.entities[i * 10 + 8] = 1;
            this.entities[i * 10 + 9] = -1;
            t = this.addRecord(30, dx, dy, 0, true);
            this.entities[t * 10 + 7] = 5;
          }
          break;
        case 1: // rotate & fire
          // The first update in state 1 only sets frame 10, skipping aiming and firing.
          if (this.entities[i * 10 + 7] == 0) {
            this.entities[i * 10 + 7] = 10;
            break;
          } else {
            // The frame is half the direction index plus 1, so indexes 0 to 23 give frames 1 to
            // 12; anything larger is printed.
            this.entities[i * 10 + 7] = (byte) (directionIndex(dx, dy, this.playerX, this.playerY) / 2 + 1);
            if (this.entities[i * 10 + 7] > 12) {
              System.out.println(directionIndex(dx, dy, this.playerX, this.playerY));
            }
          }
          // Three shots at 10, 13 and 16, then the counter wraps at 40.
          if (this.entities[i * 10 + 9] == 10
              || this.entities[i * 10 + 9] == 13
              || this.entities[i * 10 + 9] == 16) {
            t = directionIndex(dx, dy, this.playerX, this.playerY);
            // Columns 9 + 2 * frame and 10 + 2 * frame are read, so frame 12 reaches columns 33
            // and 34.
            this.addAndPlace(66, 97, dx + this.offsetTable[gx-1][9 + this.entities[i * 10 + 7] * 2], dy + this.offsetTable[gx-1][10 + this.entities[i * 10 + 7] * 2], t, false);
          }
          if (this.entities[i * 10 + 9] == 40) {
            this.entities[i * 10 + 9] = 0;
          }
          break;
        case 17:
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          break;
      }
	   }

	   public void updateCrawler(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0: // crawl along the terrain
          // Direction 18 drops 6 per update until tile 2, then climbs out 2 at a time. It then
          // faces 0 below y 304 and 12 otherwise.
          if (this.entities[i * 10 + 5] == 18) {
            dy += 6;
            if (tileAt(dx, dy) == 2) {
              while (tileAt(dx, dy - 2) != 0) {
                dy -= 2;
              }
              if (dy > 304) {
                this.entities[i * 10 + 5] = 0;
              } else {
                this.entities[i * 10 + 5] = 12;
              }
              this.entities[i * 10 + 9] = 0;
            }
          } else {
            if (this.entities[i * 10 + 5] == 0 || this.entities[i * 10 + 5] == 12) {
              // On 0 or 12, an empty tile ahead on an odd counter tilts the direction to 1 or 13.
              // Otherwise the crawler hugs the ground with dy += 2.
              if (tileAt(dx + (cosValue(this.entities[i * 10 + 5]) * 4 / 1000), dy + 4) == 0
                  && this.entities[i * 10 + 9] % 2 == 1) {
                this.entities[i * 10 + 5] += 1;
              } else {
                dy += 2;
                dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
              }
            } else {
              dx += (cosValue(this.entities[i * 10 + 5]) * 4 / 1000);
              dy += 8;
              if (tileAt(dx, dy) == 2) {
                // This undoes the tilt and reverses: 13 - 1 = 12 becomes 0, and 1 - 1 = 0 becomes
                // 12.
                this.entities[i * 10 + 5] -= 1;
                this.entities[i * 10 + 5] ^= 12;
                while (tileAt(dx + 2, dy - 2) != 0) {
                  dy -= 2;
                }
                this.entities[i * 10 + 9] = 0;
              }
            }
          }
          this.entities[i * 10 + 7] = ++this.entities[i * 10 + 7] > 3 ? (byte) 0 : this.entities[i * 10 + 7];
          this.setPosition(i, dx, dy);
          break;
        case 17: // destroyed
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          this.setPosition(i, dx, dy - 12);
          break;
      }
	   }

	   public void updateSentry(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0: // wake when the player comes near
          // The frame rises while dy - playerY < 20 and the counter is not 1; frame 2 starts state
          // 1.
          if (this.entities[i * 10 + 9] != 1 && dy - this.playerY < 20) {
            this.entities[i * 10 + 7] += 1;
          }
          if (this.entities[i * 10 + 7] == 2) {
            this.entities[i * 10 + 9] = 0;
            this.entities[i * 10 + 8] = 1;
          }
          break;
        case 1:
          if (this.entities[i * 10 + 9] == 25) {
            this.entities[i * 10 + 9] = 0;
            this.addRecord(75, dx + this.offsetTable[gx-1][11], dy + this.offsetTable[gx-1][12], 12, true);
          }
          break;
        case 17:
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          this.setPosition(i, dx, dy - 12);
          break;
      }
      // This runs in every state: a sentry more than 240 left of scrollX is cleared to type 0.
      if (dx < this.scrollX - 240) {
        this.entities[i * 10] = 0;
      }
	   }

	   public void updateHopper(int i, int dx, int dy, int gy, int gx) {
      switch (entities[i * 10 + 8]) {
        case 0: // rise
          dy -= 4;
          if (this.entities[i * 10 + 9] > 2) {
            this.entities[i * 10 + 8] = 10;
          }
          break;
        case 1: // sliding
          dx += (cosValue(this.entities[i * 10 + 5]) * 6 / 1000);
          break;
        case 10: // fall until landing
          if (this.entities[i * 10 + 5] == 0) {
            // While falling, drifting stops at 1548 going right and at 1344 going left.
            if (dx < 1548) {
              dx += 2;
            }
          } else if (dx > 1344) {
            dx -= 2;
          }
          dy += 6;
          // It lands on tile 1, climbs out 2 at a time, reverses with XOR 12 and slides at 6 per
          // update.
          if (tileAt(dx, dy) == 1) {
            while (tileAt(dx, dy - 2) != 0) {
              dy -= 2;
            }
            this.entities[i * 10 + 5] ^= 12;
            this.entities[i * 10 + 8] = 1;
          }
          break;
        case 17: // destroyed
          this.entities[i * 10] = 98;
          this.entities[i * 10 + 7] = 0;
          break;
      }
      // This resets the counter once it passes 2, so every state sees it at 2 or below next time.
      if (this.entities[i * 10 + 9] > 2) {
        this.entities[i * 10 + 9] = 0;
      }
      this.setPosition(i, dx, dy);
	   }
	}
}
