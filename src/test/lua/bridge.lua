-- Lua half of LuaStateTest; the build compiles it into assets/bridge.luac.
local obj = ...
function roundtrip(n, x, o)
	local back = java(n * 2, x, 6 / 2, true, "名字", nil, {n, n + 1, name = "t"}, o, roundtrip, java)
	assert(back.long == 5 and back.double == 0.25 and back.bool == false and back.str == "字")
	assert(back[1] == "one" and #back == 2 and back.obj == o and back.none == nil)
	print("ok " .. n)
	return back.long + x
end
function fail() error("boom") end
return obj
