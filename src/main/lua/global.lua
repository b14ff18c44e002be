-- 全局：创建主角（新游戏时 GameMainLogic.newGame 也调用 createPlayer）
function createPlayer()
	return game.createActor{MainActor = true, subclass = 0, animation = "Player.xani",
		MaxHp = 100, Hp = 100, MaxMp = 50, Mp = 50}
end

createPlayer()

-- 关卡共用：开火表（子弹类型、瞄准方式，线 0-4 各为 {线, 开火帧, 偏移x, 偏移y}）
function fireTable(bullet, target, frame, ox, oy)
	local t = {bullet_type=bullet, target=target}
	for i = 1, 5 do t[i] = {i - 1, frame, ox, oy} end
	return t
end

-- 关卡共用：创建敌人并设置命令表；给出 delay 时按时开始执行
function createEnemy(t, commands, initial, delay)
	local a = game.createActor(t)
	game.setCommand(a, commands)
	if delay then game.scheduleCommand(a, initial, delay) end
	return a
end
