-- 任务、商店、荣誉与世界地图

-- 任务：下标为任务 id+1，status 为 {状态值, 说明}
GAME_TASKS = {
	{name = "清剿码头", status = {{0, "消灭码头的僵尸，打通前往丛林的道路。"}, {1, "已完成：前往丛林的道路已打通。"}}},
	{name = "丛林突围", status = {{0, "穿过丛林，找到敌人基地的地图。"}, {1, "已完成：已找到基地地图。"}}}
}

-- 商店出售的物品 id
GAME_SHOP = {1, 2, 3, 4, 11, 12, 13, 14, 50, 51}

-- 荣誉 id
GAME_HONOR = {70, 71, 72, 73}

-- 地图：关卡点 id 从 0 起；点 i 进入第 i+1 关；拥有地图物品 20+i 时点 i 开启
function gameMap(win)
	game.addComponent(win, {x = 0, y = 0, width = 480, height = 800, win_type = 0, win = 0x203020})
	local points = {
		point_file = "MapPoint.xmod", selected_id = 2,
		{id = 0, name = "第一关 码头\n任务：清剿码头", x = 160, y = 480, open_id = 0, close_id = 1, open = true},
		{id = 1, name = "第二关 丛林\n任务：丛林突围", x = 320, y = 260, open_id = 0, close_id = 1, open = false}
	}
	local lines = {{0, 1}}
	return {points, lines}
end

-- 打开地图时 level 为 -1，更新任务；否则进入所选关卡
function taskCheck(win, level)
	if level < 0 then
		local done1 = game.isHaveMap(21)
		game.setTask(0, done1 and 1 or 0, 0, true)
		if done1 then
			game.setTask(1, game.isHaveMap(22) and 1 or 0, 0, true)
		end
		return
	end
	game.enterGame(level)
end
