-- 游戏界面：标题、菜单、载入条、音量、暂停、退出、帮助与关于

-- 预载的资源（标题载入条逐个载入）
GAME_PRELOAD = {"I_System.xmod", "I_System.xani", "Player.xani", "Item.xani", "MapPoint.xmod", "S_TitleBack.png"}

local WHITE = "\\c000000FFFFFF"

-- 往窗口加一个部件：0 色块，1 图片，4 文字
local function bg(win, color)
	game.addComponent(win, {x = 0, y = 0, width = 480, height = 800, win_type = 0, win = color})
end

local function text(win, s, x, y, align)
	game.addComponent(win, {x = x, y = y, width = 0, height = 0, win_type = 4, win = WHITE .. s, align = align})
end

-- 菜单项：名字、光标图块
local function items(menu, names)
	for i = 1, #names do
		menu[i] = {name = names[i], barid = 0, selected = 1}
	end
	return menu
end

-- type 0 主菜单，type 1 游戏中菜单；顺序与 GameMenu 的按键处理一致
function gameMenu(win, type)
	local menu = {x = 240, y = 260, height = 70, bartype = 1, bar = "MenuBar.xmod",
		ItemColor = 0xC0C0C0, ItemChoseColor = 0xFFCC33, align = 1}
	if type == 0 then
		game.addComponent(win, {x = 0, y = 0, width = 480, height = 800, win_type = 1, win = "S_TitleBack.png"})
		items(menu, {"新游戏", "读取游戏", "音量设置", "操作说明", "关于游戏", "退出游戏"})
	else
		bg(win, 0x202838)
		items(menu, {"继续游戏", "音量设置", "操作说明", "返回主菜单", "退出游戏", "更多游戏"})
	end
	text(win, "确定", 8, 764, 0)
	text(win, "返回", 472, 764, 8)
	return menu
end

-- 载入条：1 为进度条动画，2 为提示文字
function gameLoad(win)
	return {
		{x = 0, y = 700, width = 480, height = 16, color = 0x33FF33, win = "Loader.xani", id = 0},
		{x = 240, y = 650, width = 480, height = 40, win_type = 4, win = WHITE .. "正在载入……", align = 1}
	}
end

function gamePause(win)
	bg(win, 0x101820)
	text(win, "游戏暂停", 240, 360, 1)
	text(win, "按返回键继续游戏", 240, 420, 1)
	text(win, "继续", 472, 764, 8)
end

-- type 1 调节音量，type 0 询问是否开启声音
function gameSound(win, type)
	bg(win, 0x102030)
	if type == 1 then
		text(win, "音量设置", 240, 240, 1)
		text(win, "左键减小  右键增大", 240, 480, 1)
	else
		text(win, "是否开启声音？", 240, 360, 1)
		text(win, "是", 8, 764, 0)
		text(win, "否", 472, 764, 8)
	end
	return {x = 140, y = 400, UIType = 0, width = 40, height = 20, increase = 10,
		color = 0x555555, fillColor = 0x33FF33}
end

function gameExit(win, type)
	bg(win, 0x101820)
	text(win, "确定要退出游戏吗？", 240, 380, 1)
end

local function page(win, s)
	bg(win, 0x102030)
	return {content = WHITE .. s, x = 24, y = 60, width = 420, height = 280, align = 4,
		scroll_bar = {scrollbar_type = 0, scrollbar = 0xC0C0C0, scroll = 4,
			cursor_type = 0, cursor = 0xFFCC33, cursor_id = 0}}
end

function gameHelp(win, ts)
	return page(win, "【操作说明】\n" ..
		"1键/3键：向左/向右移动\n" ..
		"方向键/拖动：移动准星\n" ..
		"5键/确定键/点击：开火\n" ..
		"7键/9键：切换枪械\n" ..
		"点击左下枪械栏：切换枪械\n" ..
		"左软键：游戏菜单\n" ..
		"右软键：人物属性\n" ..
		"【游戏说明】\n" ..
		"消灭关卡中的僵尸即可过关。\n" ..
		"过关获得经验和物品，经验可在商店购买弹药和枪械。\n" ..
		"生命耗尽则任务失败。\n" ..
		"上下键翻页，返回键退出。")
end

function gameAbout(win, ts)
	return page(win, "【关于游戏】\n" ..
		"版本：1.0\n" ..
		"类型：射击\n" ..
		"上下键翻页，返回键退出。")
end

-- 标题：开场图标、标题画面与闪烁的按键提示
game.loadTitle({"logo.png"}, {"title.png"},
	{x = 240, y = 640, color = 0xFFFFFF, bg_color = 0x000001, name = "按任意键开始", align = 17})
