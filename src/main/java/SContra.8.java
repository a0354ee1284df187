import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class SContra extends MIDlet
{
	Thread gameThread;

	class GameCanvas extends FullCanvas implements Runnable
	{
		private String statusText;
		byte direction;
		byte[] entities;     // 对象的数据存储记录数组
		byte[][] spriteFrames; // 精灵数据帧数组
		byte[][] offsetTable;  // 对象的数据存储偏移表

		// 设置对象的数据记录
		public void setRecord(int index, int type, int x, int y, int offset, int animFrame, int flags, int direction)
		{		
			// A negative index from a failed slot search is ignored, so a full range writes
			// nothing.
			if (index < 0) return;
			
			// Each record is 10 bytes. A type byte of 0 marks the slot free, so type must be at
			// least 1, which also keeps offsetTable[type - 1] in range.
			entities[index * 10] = (byte)type; // 对象类型

			// 设置对象的x坐标
			entities[index * 10 + 1] = (byte) (x >> 8);
			// Only the low 16 bits of x and y survive, stored high byte then low byte.
			entities[index * 10 + 2] = (byte) (x & 0xFF);

			// 设置对象的y坐标（注意左上角是原点）
			entities[index * 10 + 3] = (byte) (y >> 8);
			entities[index * 10 + 4] = (byte) (y & 0xFF);

			entities[index * 10 + 5] = (byte)offset; 
			entities[index * 10 + 6] = offsetTable[type - 1][0];
			entities[index * 10 + 7] = (byte)animFrame;
			entities[index * 10 + 8] = (byte)flags;
			entities[index * 10 + 9] = (byte)direction;
		}

		public int addRecord(int type, int x, int y, int health, boolean force)
		{
			int index = findFreeSlot(type, force); // 找到空闲存储记录
			if (index >= 0)
			{
				setRecord(index, type, x, y, health, 0, 0, 0);
				return index;
			}
			else
			{
				return -1;
			}
		}

		// 查找可用的空闲存储记录
		public int findFreeSlot(int type, boolean force)
		{
			int slotBegin = 0;
			int slotEnd = 60;
			if (type < 0x2E && type != 0x10 && type != 0x12 && type != 0x19 && type != 0x1E && type != 0x21 || type == 0x4A)
			{
				if (type == 0x15)
				{
					slotBegin = 20;
				}
				else {
					slotBegin = 10;
				}
				if (force)
				{
					slotEnd = 30;
				}
				else // 飞行的boss类，小boss, 忍者类
				{
					slotEnd = 20;
				}
			}
			else if (type < 66) // 大兵
			{
				slotEnd = 10;
			}
			else if (type < 86) // 子弹
			{
				slotBegin = 30;
				slotEnd = 0x2F;
			}
			else if (type < 96) // 爆炸动作，要播放，都放到一个地方
			{
				if (type != 0x5D && type != 0x5E && type != 0x5F)
				{
					slotBegin = 47;
				}
				else {
					slotBegin = 0;
				}
				slotEnd = 50;
			}
			else // 道具，物品
			{
				slotBegin = 50;
				if (!force)
				{
					slotEnd = 58;
				}
			}

			// Returns the first slot in [slotBegin, slotEnd) whose type byte is 0, or -1 when that
			// range is full.
			for (int i = slotBegin; i < slotEnd; i++)
			{
				if (entities[i * 10] == 0)
				{
					return i;
				}
			}
			return -1;
		}

		// 在指定的位置创建两个新的对象
		public int addAndPlace(int type1, int type2, int x, int y, int health, boolean force)
		{
			// The first record is always forced and its index is dropped. Only the second record's
			// index is returned.
			addRecord(type1, x, y, health, true);
			return addFlaggedRecord(type2, x, y, force);
		}

		public int addFlaggedRecord(int type, int x, int y, boolean force)
		{
			int index = addRecord(type, x, y, 0, force);
			if (index > 0)
			{
				entities[index * 10 + 7] = -1;
			}
			return index;
		}

		/** 
		 * 计算两个点之间的方向，24个方向
		 */
		public int directionIndex(int lastX, int lastY, int targetX, int targetY)
		{
			int ratio;
			int result;
			if (lastX == targetX)
			{
				ratio = 10000;
			}
			else {
				ratio = abs(lastY - targetY) * 1000 / abs(targetX - lastX);
			}
	        
			// The thresholds are tan 7.5°, 22.5°, 37.5°, 52.5°, 67.5° and 82.5° times 1000,
			// splitting each quadrant into 15° sectors. For example, dx 10 and dy 10 give a ratio
			// of 1000 and a result of 3 (45°).
			if (ratio < 132)
			{
				result = 0;
			}
			else if (ratio < 414)
			{
				result = 1;
			}
			else if (ratio < 767)
			{
				result = 2;
			}
			else if (ratio < 1303)
			{
				result = 3;
			}
			else if (ratio < 2414)
			{
				result = 4;
			}
			else if (ratio < 7596)
			{
				result = 5;
			}
			else {
				result = 6;
			}
			// Screen y grows downward, so lastY >= targetY means the target is level or above.
			if (targetX > lastX && lastY >= targetY) // 向右上方
			{
				return result;
			}
			else if (lastX >= targetX && lastY > targetY) // 左上方
			{
				return 12 - result;
			}
			else if (targetX > lastX && lastY < targetY) // 右下方
			{
				return (24 - result) % 24;
			}
			else
			{
				return 12 + result;
			}
		}

		// 设置方向，以3的倍数位单位方向
		public int snapDirection(int direction)
		{
			// Rounds to the nearest multiple of 3: 2 gives 3, 1 gives 0, and 23 wraps to 0.
			int dir = (direction + 1) % 24;
			return dir / 3 * 3;
		}

		// 设置对象在地图中的位置
		public void setPosition(int i, int x, int y)
		{
			entities[i * 10 + 1] = (byte) (x >> 8);
			entities[i * 10 + 2] = (byte) (x & 0xFF);
			entities[i * 10 + 3] = (byte) (y >> 8);
			entities[i * 10 + 4] = (byte) (y & 0xFF);
		}
	}
}
